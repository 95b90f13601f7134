/*
 * Binds the view tree of the fragment_chat layout: seventeen required children plus the
 * LinearLayout root, exposed as public final fields once bind has resolved them. Both inflate
 * methods inflate the layout and hand the result to bind. A tree missing any listed id therefore
 * throws, and no partly filled binding is ever returned. Lookups run in field order, and the first
 * id not found sets the exception message.
 */
package com.jaldetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldetor.R;

public final class FragmentChatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCamera;

  @NonNull
  public final Button btnLive;

  @NonNull
  public final Button btnMic;

  @NonNull
  public final Button btnSend;

  @NonNull
  public final Button btnSettings;

  @NonNull
  public final Button btnUpdateNow;

  @NonNull
  public final EditText etDraft;

  @NonNull
  public final Button laneAsk;

  @NonNull
  public final Button laneAuto;

  @NonNull
  public final Button laneCommand;

  @NonNull
  public final TextView offlineBar;

  @NonNull
  public final Button pcPick;

  @NonNull
  public final Button quotaPill;

  /**
   * Only the view is bound here; this class sets no adapter or layout manager, so the caller must
   * supply them before the list shows anything.
   */
  @NonNull
  public final RecyclerView thread;

  /**
   * A LinearLayout child found by id, separate from the root; the views inside it that are bound,
   * such as updateProgress and updateWhatsNew, get their own fields.
   */
  @NonNull
  public final LinearLayout updateCard;

  @NonNull
  public final ProgressBar updateProgress;

  @NonNull
  public final TextView updateWhatsNew;

  private FragmentChatBinding(@NonNull LinearLayout rootView, @NonNull Button btnCamera,
      @NonNull Button btnLive, @NonNull Button btnMic, @NonNull Button btnSend,
      @NonNull Button btnSettings, @NonNull Button btnUpdateNow, @NonNull EditText etDraft,
      @NonNull Button laneAsk, @NonNull Button laneAuto, @NonNull Button laneCommand,
      @NonNull TextView offlineBar, @NonNull Button pcPick, @NonNull Button quotaPill,
      @NonNull RecyclerView thread, @NonNull LinearLayout updateCard,
      @NonNull ProgressBar updateProgress, @NonNull TextView updateWhatsNew) {
    this.rootView = rootView;
    this.btnCamera = btnCamera;
    this.btnLive = btnLive;
    this.btnMic = btnMic;
    this.btnSend = btnSend;
    this.btnSettings = btnSettings;
    this.btnUpdateNow = btnUpdateNow;
    this.etDraft = etDraft;
    this.laneAsk = laneAsk;
    this.laneAuto = laneAuto;
    this.laneCommand = laneCommand;
    this.offlineBar = offlineBar;
    this.pcPick = pcPick;
    this.quotaPill = quotaPill;
    this.thread = thread;
    this.updateCard = updateCard;
    this.updateProgress = updateProgress;
    this.updateWhatsNew = updateWhatsNew;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and no container layout parameters apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters and the inflater never attaches. The manual
    // addView below means attachToParent true with a null parent fails with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChatBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is reassigned before each lookup so that after a break it still holds the id that
      // failed. For example, if btnMic and thread are both absent, lookup stops at btnMic and the
      // message names it.
      id = R.id.btnCamera;
      Button btnCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnCamera == null) {
        break missingId;
      }

      id = R.id.btnLive;
      Button btnLive = ViewBindings.findChildViewById(rootView, id);
      if (btnLive == null) {
        break missingId;
      }

      id = R.id.btnMic;
      Button btnMic = ViewBindings.findChildViewById(rootView, id);
      if (btnMic == null) {
        break missingId;
      }

      id = R.id.btnSend;
      Button btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      Button btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btnUpdateNow;
      Button btnUpdateNow = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateNow == null) {
        break missingId;
      }

      id = R.id.etDraft;
      EditText etDraft = ViewBindings.findChildViewById(rootView, id);
      if (etDraft == null) {
        break missingId;
      }

      id = R.id.laneAsk;
      Button laneAsk = ViewBindings.findChildViewById(rootView, id);
      if (laneAsk == null) {
        break missingId;
      }

      id = R.id.laneAuto;
      Button laneAuto = ViewBindings.findChildViewById(rootView, id);
      if (laneAuto == null) {
        break missingId;
      }

      id = R.id.laneCommand;
      Button laneCommand = ViewBindings.findChildViewById(rootView, id);
      if (laneCommand == null) {
        break missingId;
      }

      id = R.id.offlineBar;
      TextView offlineBar = ViewBindings.findChildViewById(rootView, id);
      if (offlineBar == null) {
        break missingId;
      }

      id = R.id.pcPick;
      Button pcPick = ViewBindings.findChildViewById(rootView, id);
      if (pcPick == null) {
        break missingId;
      }

      id = R.id.quotaPill;
      Button quotaPill = ViewBindings.findChildViewById(rootView, id);
      if (quotaPill == null) {
        break missingId;
      }

      id = R.id.thread;
      // findChildViewById is generic, so a view with this id that is not a RecyclerView throws
      // ClassCastException at this assignment, not the missing-id exception below.
      RecyclerView thread = ViewBindings.findChildViewById(rootView, id);
      if (thread == null) {
        break missingId;
      }

      id = R.id.updateCard;
      LinearLayout updateCard = ViewBindings.findChildViewById(rootView, id);
      if (updateCard == null) {
        break missingId;
      }

      id = R.id.updateProgress;
      ProgressBar updateProgress = ViewBindings.findChildViewById(rootView, id);
      if (updateProgress == null) {
        break missingId;
      }

      id = R.id.updateWhatsNew;
      TextView updateWhatsNew = ViewBindings.findChildViewById(rootView, id);
      if (updateWhatsNew == null) {
        break missingId;
      }

      // The root cast throws ClassCastException when the layout root is not a LinearLayout, even
      // after all seventeen children were found.
      return new FragmentChatBinding((LinearLayout) rootView, btnCamera, btnLive, btnMic, btnSend,
          btnSettings, btnUpdateNow, etDraft, laneAsk, laneAuto, laneCommand, offlineBar, pcPick,
          quotaPill, thread, updateCard, updateProgress, updateWhatsNew);
    }
    // Reached only through a break. getResourceName turns the int id into a readable resource name
    // for the message, and throws Resources.NotFoundException instead if these resources do not
    // know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
