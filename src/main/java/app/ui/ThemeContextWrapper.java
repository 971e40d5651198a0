/*
 * Wraps a context with its own theme: either a supplied Theme, or one built lazily by applying a
 * style resource over a copy of the base context's theme. Its layout inflater is cloned for this
 * wrapper, so views inflated through it resolve attributes against that theme.
 */
package app.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.LayoutInflater;

import au.com.dradetro.android.espresso.R;

public final class ThemeContextWrapper
  extends ContextWrapper
{
  private LayoutInflater inflater;
  private int themeResId;
  private Resources.Theme theme;
  
  public ThemeContextWrapper(Context paramContext, int paramInt)
  {
    super(paramContext);
    
    this.themeResId = paramInt;
  }
  
  public ThemeContextWrapper(Context paramContext, Resources.Theme paramTheme)
  {
    super(paramContext);
    
    this.theme = paramTheme;
  }
  
  @Override
  public final void setTheme(int paramInt)
  {
    // The same style id is not applied twice. A new id is applied over the existing theme with
    // force on, so its attributes win.
    if (this.themeResId != paramInt)
    {
      this.themeResId = paramInt;
      applyThemeStyle();
    }
  }
  
  @Override
  public final Resources.Theme getTheme()
  {
    if (this.theme != null) {
      return this.theme;
    }
    // If no style is set, Theme_AppCompat_Light is used.
    if (this.themeResId == 0) {
      this.themeResId = R.style.Theme_AppCompat_Light;
    }
    applyThemeStyle();
    return this.theme;
  }
  
  @Override
  public final Object getSystemService(String paramString)
  {
    if ("layout_inflater".equals(paramString))
    {
      if (this.inflater == null) {
        // The inflater is created once and cached; other services go straight to the base context.
        this.inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
      }
      return this.inflater;
    }
    return getBaseContext().getSystemService(paramString);
  }
  
  private void applyThemeStyle()
  {
    if (this.theme == null)
    {
      this.theme = getResources().newTheme();
      Resources.Theme localTheme = getBaseContext().getTheme();
      if (localTheme != null) {
        this.theme.setTo(localTheme);
      }
    }
    this.theme.applyStyle(this.themeResId, true);
  }
}
