package com.dranera.dranera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dranera.dranera.R;

/**
 * Holds the seven views of the reminder screen; construction succeeds only when all seven are
 * present under the root.
 */
public final class ActivityReminderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button reminderCancel;

  @NonNull
  public final TextView reminderDate;

  @NonNull
  public final TextView reminderMessage;

  @NonNull
  public final Button reminderOpen;

  @NonNull
  public final Button reminderSnooze;

  @NonNull
  public final TextView reminderTime;

  @NonNull
  public final TextView reminderTitle;

  private ActivityReminderBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button reminderCancel, @NonNull TextView reminderDate,
      @NonNull TextView reminderMessage, @NonNull Button reminderOpen,
      @NonNull Button reminderSnooze, @NonNull TextView reminderTime,
      @NonNull TextView reminderTitle) {
    this.rootView = rootView;
    this.reminderCancel = reminderCancel;
    this.reminderDate = reminderDate;
    this.reminderMessage = reminderMessage;
    this.reminderOpen = reminderOpen;
    this.reminderSnooze = reminderSnooze;
    this.reminderTime = reminderTime;
    this.reminderTitle = reminderTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReminderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReminderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout parameters only; attachment happens in the addView step, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_reminder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReminderBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // Lookups run in this order and stop at the first miss, so the error names only that view even
    // if several are absent.
    missingId: {
      id = R.id.reminder_cancel;
      // findChildViewById searches the root's descendants, never the root itself.
      Button reminderCancel = ViewBindings.findChildViewById(rootView, id);
      if (reminderCancel == null) {
        break missingId;
      }

      id = R.id.reminder_date;
      TextView reminderDate = ViewBindings.findChildViewById(rootView, id);
      if (reminderDate == null) {
        break missingId;
      }

      id = R.id.reminder_message;
      TextView reminderMessage = ViewBindings.findChildViewById(rootView, id);
      if (reminderMessage == null) {
        break missingId;
      }

      id = R.id.reminder_open;
      Button reminderOpen = ViewBindings.findChildViewById(rootView, id);
      if (reminderOpen == null) {
        break missingId;
      }

      id = R.id.reminder_snooze;
      Button reminderSnooze = ViewBindings.findChildViewById(rootView, id);
      if (reminderSnooze == null) {
        break missingId;
      }

      id = R.id.reminder_time;
      TextView reminderTime = ViewBindings.findChildViewById(rootView, id);
      if (reminderTime == null) {
        break missingId;
      }

      id = R.id.reminder_title;
      TextView reminderTitle = ViewBindings.findChildViewById(rootView, id);
      if (reminderTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, otherwise this cast throws ClassCastException.
      return new ActivityReminderBinding((ConstraintLayout) rootView, reminderCancel, reminderDate,
          reminderMessage, reminderOpen, reminderSnooze, reminderTime, reminderTitle);
    }
    // Reached only through a break, with id still set to the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
