/*
 * Keeps a container view's children in step with a menu's visible items, reusing existing item
 * views and leaving each item's look to a subclass through bindItemView. The three-argument
 * constructor stores the inflater and item layout used to create new item views. initialize must
 * then supply the menu, and the public menuView field must be set before updateMenuView does
 * anything. Close and submenu events go to the optional callback, which also decides the submenu
 * result.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class AbstractMenuPresenter
  implements ViewFactory
{
  /**
   * Context and inflater from the constructor; only baseInflater is used here, to create item
   * views in getItemView.
   */
  public Context baseContext;
  private int layoutRes;
  private LayoutInflater inflater;
  public Context context;
  private int itemLayout;
  public MenuBuilder menu;
  public MenuView menuView;
  public Callback callback;
  public int presenterId;
  private LayoutInflater baseInflater;
  
  public AbstractMenuPresenter() {}
  
  public AbstractMenuPresenter(Context paramContext, int paramInt1, int paramInt2)
  {
    this.baseContext = paramContext;
    this.baseInflater = LayoutInflater.from(paramContext);
    this.layoutRes = paramInt1;
    this.itemLayout = paramInt2;
  }
  
  @Override
  public void initialize(Context paramContext, MenuBuilder paramMenuBuilder)
  {
    this.context = paramContext;
    this.inflater = LayoutInflater.from(this.context);
    this.menu = paramMenuBuilder;
  }
  
  @Override
  public void updateMenuView(boolean paramBoolean)
  {
    // menuView is assumed to be a ViewGroup; if no view is attached yet there is nothing to sync.
    ViewGroup localViewGroup = (ViewGroup)this.menuView;
    if (localViewGroup == null) {
      return;
    }
    // Index of the next child slot to fill, which also equals the number of included items bound
    // so far.
    int i = 0;
    if (this.menu != null)
    {
      this.menu.prepare();
      ArrayList localArrayList = this.menu.getVisibleItems();
      int j = localArrayList.size();
      for (int m = 0; m < j; m++)
      {
        MenuItemImpl localMenuItemImpl1 = (MenuItemImpl)localArrayList.get(m);
        if (isItemIncluded(localMenuItemImpl1))
        {
          View localView1 = localViewGroup.getChildAt(i);
          // The item this slot showed before, or null if the child is missing or not an item view;
          // used below to detect a change of item.
          MenuItemImpl localMenuItemImpl2 = (localView1 instanceof MenuItemHost.MenuItemView) ? ((MenuItemHost.MenuItemView)localView1).getItemData() : null;
          
          View localView2 = getItemView(localMenuItemImpl1, localView1, localViewGroup);
          if (localMenuItemImpl1 != localMenuItemImpl2)
          {
            // A reused view that now shows another item must not keep the old item's pressed
            // highlight or half-finished drawable animation.
            localView2.setPressed(false);
            ViewCompat.jumpDrawablesToCurrentState(localView2);
          }
          // A new view from getItemView may already sit in another parent, so it is detached first
          // because a view can have only one parent.
          if (localView2 != localView1)
          {
            ViewGroup localViewGroup1 = (ViewGroup)localView2.getParent();
            if (localViewGroup1 != null) {
              localViewGroup1.removeView(localView2);
            }
            ((ViewGroup)this.menuView).addView(localView2, i);
          }
          i++;
        }
      }
    }
    // remove the child views left over after the bound items
    while (i < localViewGroup.getChildCount()) {
      // True means the child at i was removed, so the same index is checked again; a subclass
      // returning false keeps that child and moves on. Example: five children and three included
      // items leave children 3 and 4 to be removed.
      if (!removeItemView(localViewGroup, i)) {
        i++;
      }
    }
  }
  
  public boolean removeItemView(ViewGroup paramViewGroup, int paramInt)
  {
    paramViewGroup.removeViewAt(paramInt);
    return true;
  }
  
  public View getItemView(MenuItemImpl paramMenuItemImpl, View paramView, ViewGroup paramViewGroup)
  {
    MenuItemHost.MenuItemView localMenuItemView;
    if ((paramView instanceof MenuItemHost.MenuItemView)) {
      localMenuItemView = (MenuItemHost.MenuItemView)paramView;
    } else {
      // Inflated without attaching, so updateMenuView can insert the view at the exact slot
      // itself.
      localMenuItemView = (MenuItemHost.MenuItemView)this.baseInflater.inflate(this.itemLayout, paramViewGroup, false);
    }
    bindItemView(paramMenuItemImpl, localMenuItemView);
    
    return (View)localMenuItemView;
  }
  
  public abstract void bindItemView(MenuItemImpl paramMenuItemImpl, MenuItemHost.MenuItemView paramMenuItemView);
  
  public boolean isItemIncluded(MenuItemImpl paramMenuItemImpl)
  {
    return true;
  }
  
  @Override
  public void onCloseMenu(MenuBuilder paramMenuBuilder, boolean paramBoolean)
  {
    if (this.callback != null) {
      this.callback.onCloseMenu(paramMenuBuilder, paramBoolean);
    }
  }
  
  @Override
  public boolean onSubMenuSelected(SubMenuBuilder paramSubMenuBuilder)
  {
    if (this.callback != null) {
      return this.callback.onSubMenuSelected(paramSubMenuBuilder);
    }
    return false;
  }
  
  @Override
  public boolean isOverflowMenuShowing()
  {
    return false;
  }
  
  @Override
  public final boolean shouldHideItem(MenuItemImpl paramMenuItemImpl)
  {
    return false;
  }
  
  @Override
  public final boolean shouldIgnoreItem(MenuItemImpl paramMenuItemImpl)
  {
    return false;
  }
  
  public abstract static class MenuItemInfo
  {
    public abstract CharSequence getTitle();
    
    public abstract CharSequence getSubtitle();
    
    public abstract Drawable getIcon();
    
    public abstract View getCustomView();
  }
  
  public static class LayoutParams
    extends ViewGroup.MarginLayoutParams
  {
    public int gravity = 0;
    
    public LayoutParams()
    {
      // Both dimensions are -2, meaning wrap content.
      super(-2, -2);
      this.gravity = 8388627;
    }
    
    public LayoutParams(Context paramContext, AttributeSet paramAttributeSet)
    {
      super(paramContext, paramAttributeSet);
      
      TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, AppCompatRes.Styleable.ActionBarLayout);
      // Gravity comes from the layout_gravity attribute and defaults to 0; the TypedArray is
      // recycled once the value is read.
      this.gravity = localTypedArray.getInt(AppCompatRes.Styleable.ActionBarLayout_android_layout_gravity, 0);
      localTypedArray.recycle();
    }
    
    public LayoutParams(ViewGroup.LayoutParams paramLayoutParams)
    {
      // Copying from a plain ViewGroup.LayoutParams leaves gravity at 0.
      super(paramLayoutParams);
    }
    
    public LayoutParams(LayoutParams paramLayoutParams)
    {
      super(paramLayoutParams);
      this.gravity = paramLayoutParams.gravity;
    }
  }
}
