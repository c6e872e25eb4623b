package com.dranera.dranera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dranera.dranera.R;
import com.dranera.dranera.web.DraneraWebView;

/**
 * Binds the fragment_secondary_web layout, a FrameLayout root holding one DraneraWebView.
 */
public final class FragmentSecondaryWebBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final DraneraWebView secondaryWebview;

  private FragmentSecondaryWebBinding(@NonNull FrameLayout rootView,
      @NonNull DraneraWebView secondaryWebview) {
    this.rootView = rootView;
    this.secondaryWebview = secondaryWebview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSecondaryWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSecondaryWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view as the layout root; addView below does
    // the attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_secondary_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSecondaryWebBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.secondary_webview;
      // A view with this ID that is not a DraneraWebView fails with ClassCastException rather than
      // the missing-view error.
      DraneraWebView secondaryWebview = ViewBindings.findChildViewById(rootView, id);
      if (secondaryWebview == null) {
        break missingId;
      }

      return new FragmentSecondaryWebBinding((FrameLayout) rootView, secondaryWebview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
