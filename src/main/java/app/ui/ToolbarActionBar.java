/*
 * Drives a support Toolbar as the window's decor toolbar. The constructor reads the theme's
 * ActionBar style for title, subtitle, logo, icon, up indicator, display options, custom view,
 * height, insets and text styles, then sets the default up description and icon. displayOptions is
 * a bit set that decides what the toolbar shows. changeDisplayOptions applies only the bits that
 * changed, and the update helpers push stored values to the toolbar when their bits allow.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

// interface DecorToolbar
public final class ToolbarActionBar implements DecorToolbar {
    private final DrawableManager drawableManager;
    /**
     * Set by markMenuPrepared; no code in this class clears it.
     */
    boolean menuPrepared;
    Toolbar toolbar;
    CharSequence title;
    Window.Callback windowCallback;
    private ActionMenuPresenter menuPresenter;
    /**
     * Bit 1 prefers the logo over the icon, 2 shows the logo or icon, 4 shows the navigation icon
     * and description, 8 shows title and subtitle, and 16 shows the custom view.
     */
    private int displayOptions;
    private CharSequence subtitle;
    private Drawable icon;
    private Drawable logo;
    /**
     * Once true, setWindowTitle no longer changes the title.
     */
    private boolean titleSet;
    private View customView;
    private Drawable homeAsUpIndicator;
    private CharSequence navigationDescription;
    private int navigationDescriptionRes = 0;
    private Drawable navigationIcon;
    private int menuFlags = 0;

    public ToolbarActionBar(Toolbar toolbar) {
        this(toolbar, R.string.abc_action_bar_up_description, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    }

    private ToolbarActionBar(Toolbar toolbar, int navigationDescriptionRes, int navigationIcon) {
        this.toolbar = toolbar;
        this.title = toolbar.ˏ;
        this.subtitle = toolbar.ᐝ;
        // titleSet starts true when the toolbar supplied a non-null value, and becomes true below
        // for a non-empty themed title.
        this.titleSet = this.title != null;
        this.homeAsUpIndicator = toolbar.ˋ != null ? toolbar.ˋ.getDrawable() : null;
        Context context = toolbar.getContext();
        TypedArray a = context.obtainStyledAttributes(null, R.styleable.ActionBar, R.attr.actionBarStyle, 0);
        R.attr sa = new R.attr(context, a);
        CharSequence title = sa.typedArray.getText(R.styleable.ActionBar_title);
        if (!TextUtils.isEmpty(title)) {
            this.titleSet = true;
            this.title = title;
            // displayOptions is still 0 here, so these toolbar calls are skipped. The title and
            // subtitle reach the toolbar later, when changeDisplayOptions turns bit 8 on.
            if ((this.displayOptions & 8) != 0) {
                this.toolbar.setTitle(title);
            }
        }
        CharSequence subtitle = sa.typedArray.getText(R.styleable.ActionBar_subtitle);
        if (!TextUtils.isEmpty(subtitle)) {
            this.subtitle = subtitle;
            if ((this.displayOptions & 8) != 0) {
                this.toolbar.setSubtitle(subtitle);
            }
        }
        Drawable logo = sa.getDrawable(R.styleable.ActionBar_logo);
        if (logo != null) {
            this.logo = logo;
            updateLogo();
        }
        Drawable icon = sa.getDrawable(R.styleable.ActionBar_icon);
        // The themed icon is kept only when no up indicator was found on the toolbar.
        if (this.homeAsUpIndicator == null && icon != null) {
            this.icon = icon;
            updateLogo();
        }
        Drawable homeAsUpIndicator = sa.getDrawable(R.styleable.ActionBar_homeAsUpIndicator);
        if (homeAsUpIndicator != null) {
            this.homeAsUpIndicator = homeAsUpIndicator;
            updateNavigationIcon();
        }
        // Theme options are applied from a starting value of 0, so every set bit counts as
        // changed; e.g. 10 (8|2) pushes the title, subtitle and logo.
        int displayOptions = sa.typedArray.getInt(R.styleable.ActionBar_displayOptions, 0);
        changeDisplayOptions(displayOptions);
        int customNavId = sa.typedArray.getResourceId(R.styleable.ActionBar_customNavigationLayout, 0);
        if (customNavId != 0) {
            View customView = LayoutInflater.from(this.toolbar.getContext())
                    .inflate(customNavId, this.toolbar, false);
            // These add and remove calls follow the current bit 16. The change to options | 16
            // then adds the view only if that bit was off, so the view is never added twice.
            if (this.customView != null && (this.displayOptions & 16) != 0) {
                this.toolbar.removeView(this.customView);
            }
            this.customView = customView;
            if (this.customView != null && (this.displayOptions & 16) != 0) {
                this.toolbar.addView(this.customView);
            }
            this.changeDisplayOptions(this.displayOptions | 16);
        }
        int height = sa.typedArray.getLayoutDimension(R.styleable.ActionBar_height, 0);
        if (height > 0) {
            ViewGroup.LayoutParams lp = this.toolbar.getLayoutParams();
            lp.height = height;
            this.toolbar.setLayoutParams(lp);
        }
        // -1 marks an inset missing from the theme; if either inset is present, a missing one is
        // passed as 0.
        int contentInsetStart = sa.typedArray.getDimensionPixelOffset(R.styleable.ActionBar_contentInsetStart, -1);
        int contentInsetEnd = sa.typedArray.getDimensionPixelOffset(R.styleable.ActionBar_contentInsetEnd, -1);
        if (contentInsetStart >= 0 || contentInsetEnd >= 0) {
            this.toolbar.setContentInsetsRelative(Math.max(contentInsetStart, 0), Math.max(contentInsetEnd, 0));
        }
        int titleTextStyle = sa.typedArray.getResourceId(R.styleable.ActionBar_titleTextStyle, 0);
        if (titleTextStyle != 0) {
            this.toolbar.setTitleTextAppearance(this.toolbar.getContext(), titleTextStyle);
        }
        int subtitleTextStyle = sa.typedArray.getResourceId(R.styleable.ActionBar_subtitleTextStyle, 0);
        if (subtitleTextStyle != 0) {
            this.toolbar.setSubtitleTextAppearance(this.toolbar.getContext(), subtitleTextStyle);
        }
        int popupTheme = sa.typedArray.getResourceId(R.styleable.ActionBar_popupTheme, 0);
        if (popupTheme != 0) {
            this.toolbar.setPopupTheme(popupTheme);
        }
        sa.typedArray.recycle();
        // The DrawableManager is fetched once and kept for the later setters that take resource
        // ids.
        if (sa.drawableManager == null) {
            sa.drawableManager = DrawableManager.get(sa.context);
        }
        this.drawableManager = sa.drawableManager;
        // If the navigation button has no content description, the up description string is stored
        // and applied. The field then copies whatever description the button holds.
        if (navigationDescriptionRes != this.navigationDescriptionRes) {
            this.navigationDescriptionRes = navigationDescriptionRes;
            if (TextUtils.isEmpty(this.toolbar.ˋ != null ? this.toolbar.ˋ.getContentDescription() : null)) {
                this.navigationDescription = this.navigationDescriptionRes == 0 ? null
                        : this.toolbar.getContext().getString(this.navigationDescriptionRes);
                updateNavigationDescription();
            }
        }
        this.navigationDescription = this.toolbar.ˋ != null ? this.toolbar.ˋ.getContentDescription() : null;
        // The default up icon shows only when no homeAsUpIndicator is set, because
        // updateNavigationIcon prefers the indicator.
        Drawable navigationIcon2 = this.drawableManager.getDrawable(navigationIcon);
        if (this.navigationIcon != navigationIcon2) {
            this.navigationIcon = navigationIcon2;
            updateNavigationIcon();
        }
        this.toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
    }

    @Override
    // interface DecorToolbar
    public final void setWindowCallback(Window.Callback callback) {
        this.windowCallback = callback;
    }

    @Override
    // interface DecorToolbar
    public final void setWindowTitle(CharSequence title) {
        // Window titles are ignored once the constructor has marked a title as set.
        if (!this.titleSet) {
            this.title = title;
            if ((this.displayOptions & 8) != 0) {
                this.toolbar.setTitle(title);
            }
        }
    }

    @Override
    // interface DecorToolbar
    public final void setIcon(int resId) {
        // Resource id 0 clears the icon.
        Drawable icon = resId != 0 ? this.drawableManager.getDrawable(resId) : null;
        this.icon = icon;
        updateLogo();
    }

    @Override
    // interface DecorToolbar
    public final void setIcon(Drawable d) {
        this.icon = d;
        updateLogo();
    }

    @Override
    // interface DecorToolbar
    public final void setLogo(int resId) {
        Drawable logo = resId != 0 ? this.drawableManager.getDrawable(resId) : null;
        this.logo = logo;
        updateLogo();
    }

    private void updateLogo() {
        // Without bit 2, nothing is shown. With it, bit 1 picks the logo if there is one and the
        // icon otherwise. E.g. options 3 with a null logo show the icon, while options 1 alone
        // show nothing.
        Drawable logo = (this.displayOptions & 2) != 0 ? (this.displayOptions & 1) != 0 ? this.logo != null ? this.logo : this.icon : this.icon : null;
        this.toolbar.setLogo(logo);
    }

    @Override
    // interface DecorToolbar
    public final void markMenuPrepared() {
        this.menuPrepared = true;
    }

    @Override
    // interface DecorToolbar
    public final void setMenu(Menu menu, MenuPresenter.Callback cb) {
        // The presenter is built once and reused; only its callback changes on each call. The menu
        // must be a MenuBuilder, or the cast throws.
        if (this.menuPresenter == null) {
            this.menuPresenter = new ActionMenuPresenter(this.toolbar.getContext());
            this.menuPresenter.menuLayoutRes = R.id.action_menu_presenter;
        }
        this.menuPresenter.callback = cb;
        this.toolbar.setMenu((MenuBuilder) menu, this.menuPresenter);
    }

    private void changeDisplayOptions(int options) {
        // XOR keeps only the bits that changed. E.g. going from 8 to 12 gives 4, so only the
        // navigation icon and description are refreshed.
        int toggle = options ^ this.displayOptions;
        this.displayOptions = options;
        if (toggle != 0) {
            if ((toggle & 4) != 0) {
                if ((options & 4) != 0) {
                    updateNavigationIcon();
                    updateNavigationDescription();
                } else {
                    // Turning bit 4 off removes the icon, but the stored drawables stay for when
                    // the bit returns.
                    this.toolbar.setNavigationIcon(null);
                }
            }
            if ((toggle & 3) != 0) {
                updateLogo();
            }
            if ((toggle & 8) != 0) {
                if ((options & 8) != 0) {
                    this.toolbar.setTitle(this.title);
                    this.toolbar.setSubtitle(this.subtitle);
                } else {
                    this.toolbar.setTitle(null);
                    this.toolbar.setSubtitle(null);
                }
            }
            // A custom view is attached or detached only when one exists.
            if ((toggle & 16) != 0 && this.customView != null) {
                if ((options & 16) != 0) {
                    this.toolbar.addView(this.customView);
                } else {
                    this.toolbar.removeView(this.customView);
                }
            }
        }
    }

    private void updateNavigationDescription() {
        if ((this.displayOptions & 4) != 0) {
            // An empty stored description falls back to the string resource id.
            if (TextUtils.isEmpty(this.navigationDescription)) {
                this.toolbar.setNavigationContentDescription(this.navigationDescriptionRes);
            } else {
                this.toolbar.setNavigationContentDescription(this.navigationDescription);
            }
        }
    }

    private void updateNavigationIcon() {
        if ((this.displayOptions & 4) != 0) {
            // The home-as-up indicator wins over the default navigation icon.
            this.toolbar.setNavigationIcon(this.homeAsUpIndicator != null ? this.homeAsUpIndicator : this.navigationIcon);
        }
    }
}
