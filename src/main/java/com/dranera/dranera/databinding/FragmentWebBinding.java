package com.dranera.dranera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dranera.dranera.R;
import com.dranera.dranera.web.DraneraWebView;

/**
 * Binds the fragment_web layout: the web view alongside a Group and four views named offline, all
 * required.
 */
public final class FragmentWebBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Group offline;

  @NonNull
  public final View offlineBackground;

  @NonNull
  public final ImageView offlineLogo;

  @NonNull
  public final Button offlineRetry;

  @NonNull
  public final TextView offlineText;

  @NonNull
  public final DraneraWebView webview;

  private FragmentWebBinding(@NonNull ConstraintLayout rootView, @NonNull Group offline,
      @NonNull View offlineBackground, @NonNull ImageView offlineLogo,
      @NonNull Button offlineRetry, @NonNull TextView offlineText,
      @NonNull DraneraWebView webview) {
    this.rootView = rootView;
    this.offline = offline;
    this.offlineBackground = offlineBackground;
    this.offlineLogo = offlineLogo;
    this.offlineRetry = offlineRetry;
    this.offlineText = offlineText;
    this.webview = webview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout parameters only; addView below attaches, and throws if attachToParent
    // is true with a null parent.
    View root = inflater.inflate(R.layout.fragment_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    missingId: {
      // Every offline view is required even when the offline state is not shown; removing any of
      // them from the layout makes bind throw.
      id = R.id.offline;
      Group offline = ViewBindings.findChildViewById(rootView, id);
      if (offline == null) {
        break missingId;
      }

      id = R.id.offline_background;
      // Typed as plain View, so any view class can carry this ID without a cast failure.
      View offlineBackground = ViewBindings.findChildViewById(rootView, id);
      if (offlineBackground == null) {
        break missingId;
      }

      id = R.id.offline_logo;
      ImageView offlineLogo = ViewBindings.findChildViewById(rootView, id);
      if (offlineLogo == null) {
        break missingId;
      }

      id = R.id.offline_retry;
      Button offlineRetry = ViewBindings.findChildViewById(rootView, id);
      if (offlineRetry == null) {
        break missingId;
      }

      id = R.id.offline_text;
      TextView offlineText = ViewBindings.findChildViewById(rootView, id);
      if (offlineText == null) {
        break missingId;
      }

      id = R.id.webview;
      DraneraWebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, otherwise this cast throws ClassCastException.
      return new FragmentWebBinding((ConstraintLayout) rootView, offline, offlineBackground,
          offlineLogo, offlineRetry, offlineText, webview);
    }
    // Reached only through a break; id holds the first lookup that failed, and later ones were
    // never tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
