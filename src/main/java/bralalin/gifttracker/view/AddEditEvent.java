package bralalin.gifttracker.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.esafirm.imagepicker.model.Image;

import java.util.Calendar;

import bralalin.gifttracker.Event;
import bralalin.gifttracker.EventRepository;
import bralalin.gifttracker.R;
import bralalin.gifttracker.Recipient;
import bralalin.gifttracker.RecipientDatabase;
import bralalin.gifttracker.util.ImageHelper;

/**
 * Screen for creating an event, or editing one when started with an "eventID" extra of 0 or more.
 * The chosen date lives in calendar, and dateSet says whether it counts.
 */
public class AddEditEvent extends BaseImagePickerActivity {

  boolean dateSet;
  long eventId;
  Event event;
  boolean editing;
  RecipientDatabase recipientStore;
  EventRepository eventStore;
  String recipientName;

  int recipientCount;
  Calendar calendar;

  private byte[] imageBytes;

  TextInputEditText eventNameInput, eventDateInput, budgetInput, recipientNameInput;
  TextInputLayout eventNameLayout, budgetLayout, recipientNameLayout;
  CheckBox recurringCheckBox;
  RadioGroup recipientCountGroup;
  Button confirmButton;
  AppCompatImageView cameraImageView;


  /**
   * A recipientCount of -1 means no recipient choice has been recorded yet. Only the radio
   * listener sets it to 1 (single) or 0 (multiple).
   */
  public AddEditEvent() {
    this.editing = false;
    this.recipientCount = -1;
    this.dateSet = false;
  }

  /**
   * Builds an Event from the form and inserts or updates it. In single-recipient mode it also
   * writes that recipient, then opens EventActivity when a valid ID exists.
   */
  private void saveEvent() {
    String eventName = eventNameInput.getText().toString();
    int dateType = 0;

    boolean recurring = false;

    // dateType is 1 only when a date was picked. With 0 the calendar still holds a time (now, or
    // the last pick before Clear) and it is stored anyway.
    if(dateSet) {
      dateType = 1;
    }

    if (this.event != null) {
      recurring = this.event.isRecurring();
    }

    Event newEvent = new Event(0, eventName, SettingsHelper.formatIsoDate(calendar.getTime()), dateType, recipientCount, recurring);
    // The checkbox always wins over the recurring flag copied from the loaded event.
    newEvent.recurring = recurringCheckBox.isChecked();

    try {
      // Empty, non-numeric or out-of-range text makes Long.parseLong throw, so the budget falls
      // back to 0.
      newEvent.budget = Long.parseLong(budgetInput.getText().toString());
    } catch (Exception ex) {
      newEvent.budget = 0;
    }

    //Save image if there is one
    if(imageBytes != null) {
      newEvent.setPhoto(imageBytes);
    }

    if(this.editing) {
      newEvent.id = this.event.getId();
      eventStore.updateEvent(newEvent);
      Log.d("AddEditEvent", "Update event method called on event db. Updating date (et al) to " + SettingsHelper.formatIsoDate(calendar.getTime()));
    }
    else {
      // In edit mode eventId already holds the ID from the intent. Here it becomes the row ID
      // returned by the insert.
      this.eventId = eventStore.addEvent(newEvent);
    }

    Log.d("AddEditEvent", "New event created with ID: " + this.eventId);

    // Only single-recipient mode writes a recipient. A count of 0 or -1 saves the event alone.
    if(this.recipientCount == 1) {
      String recipientName = recipientNameInput.getText().toString();
      long recipientBudget;

      try {
        // The recipient gets the same budget field as the event, with the same fallback to 0.
        recipientBudget = Long.parseLong(budgetInput.getText().toString());
      } catch (Exception ignored) {
        recipientBudget = 0;
      }

      // For a new event no Event is loaded, so this returns a blank Recipient. Its event ID is set on
      // the next line.
      Recipient newRecipient = findRecipientEntry();

      newRecipient.eventId = eventId;
      newRecipient.name = recipientName;
      newRecipient.budget = recipientBudget;

      //Update rather than insert if in edit mode and 1 recipient is set
      if(editing && recipientCount == 1 && recipientStore.countRecipientsInList(event.getId()) == 1) {
        //Update recipient
        recipientStore.updateRecipient(newRecipient);
      }
      else {
      	//Recipient does not yet exist. Add it now. addRecipient returns the row ID.
        newRecipient.setId(recipientStore.addRecipient(newRecipient));

        // The event is kept even when the recipient row is not added.
        if(newRecipient.id == -1) {
          Log.d("AddEditEvent", "Recipient not added");
        }
      }

    }

    // A row ID of 0 or below means the insert gave no row, so the screen stays open with the form
    // intact.
    if(editing || eventId > 0) {
      //Return to Event view
      Intent eventIntent = new Intent(AddEditEvent.this, EventActivity.class);
      eventIntent.putExtra("eventID", eventId);
      startActivity(eventIntent);

      this.finish();
      super.finish();
    }
    else {
      Log.d("AddEditEvent", "Event not added");
    }
  }

  /**
   * Yes closes the screen without saving. No only dismisses the dialog.
   */
  private void showCancelDialog() {
    AlertDialog.Builder builder;
    hideKeyboard(this);

    builder = new AlertDialog.Builder(this);
    builder.setTitle(this.getResources().getString(android.R.string.cancel));
    builder.setMessage(this.getResources().getString(R.string.would_you_like_to_cancel));
    builder.setPositiveButton(R.string.yes, (dialog, which) -> onCancelConfirmed(dialog, which));
    builder.setNegativeButton(this.getResources().getString(R.string.no), (dialog, which) -> onCancelDismissed(dialog, which));

    builder.show();
  }

  /**
   * The first result is cached in recipientName, and later calls reuse it, even when it is empty.
   * For a new event event is null, so the lookup throws and the name becomes empty.
   */
  private void loadRecipientName() {
    try {
      if(this.recipientName != null) {
        recipientNameInput.setText(this.recipientName);
        return;
      }

      // This local count shadows the recipientCount field; the field is not changed here.
      long recipientCount = recipientStore.countRecipientsInList(event.getId());
      Log.d("AddEditEvent", "Recipient count for this event: " + recipientCount);

      if(recipientCount > 1) {
        //More than 1 recipient recorded for this event. Load nothing into recipient name
        this.recipientName = "";

        //Event should have been saved as having multiple recipients
        recipientCountGroup.getChildAt(0).setEnabled(false);
        // Both choices are disabled so the count cannot be switched to one while several
        // recipients exist.
        recipientCountGroup.getChildAt(1).setEnabled(false);
      }
      else if(recipientCount == 0) {
        //No recipients exist for this event. Record empty recipient
        this.recipientName = "";
      }
      else {
        Recipient recipient = findRecipientEntry();
        this.recipientName = recipient.getName();
        recipientNameInput.setText(this.recipientName);
      }

    } catch (Exception ex) {
      ex.printStackTrace();
      // Any failure leaves an empty cached name, and the input is left as it was.
      this.recipientName = "";
    }
  }

  private Context asContext() {
    return this;
  }

  /**
   * Maps the radio choice to recipientCount: rad_one gives 1 and shows the name field,
   * rad_multiple gives 0 and hides it.
   */
  private RadioGroup.OnCheckedChangeListener createRecipientCountListener() {
    return new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch(i) {
          case R.id.rad_one:
            recipientNameLayout.setVisibility(View.VISIBLE);
            loadRecipientName();

            //Single recipient is checked. Set to 1
            recipientCount = 1;
            break;
          case R.id.rad_multiple:
            //Hide recipient name if 2 people are being added
            recipientNameLayout.setVisibility(View.GONE);

          //There will be more than one recipient. Set to 0
            recipientCount = 0;
            break;
          default:
            break;
        }
      }
    };
  }

  /**
   * Returns the first stored recipient of the loaded event, using column 0 of the first row as its
   * ID. An empty cursor or a null event falls through to a blank Recipient built from the event ID,
   * or from 0 if that also throws.
   */
  private Recipient findRecipientEntry() {
    try (Cursor rec = recipientStore.getRecipientsInList(event.getId())) {
      rec.moveToFirst();
      long recipientId = rec.getLong(0);
      return recipientStore.getRecipient(recipientId);
    }
    catch (Exception ignored) {}

    try {
      return new Recipient(event.id, "", 0, 0);
    } catch (Exception ex2) {
      return new Recipient(0, "", 0, 0);
    }
  }

  static void hideKeyboard(Activity activity) {
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    //Find the currently focused view, so we can grab the correct window token from it.
    View view = activity.getCurrentFocus();
    //If no view currently has focus, create a new one, just so we can grab a window token from it
    if (view == null) {
      view = new View(activity);
    }
    view.clearFocus();
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * Views must be found before any listener or populateEditFields touches them. Edit data is
   * loaded last, after all listeners are attached.
   */
  private void initViews() {
    this.calendar = Calendar.getInstance();
    eventStore = new EventRepository(this);
    recipientStore = new RecipientDatabase(this);

    //Define TextInputEditText controls
    eventNameInput = findViewById(R.id.txt_event_name);
    eventDateInput = findViewById(R.id.txt_event_date);
    budgetInput = findViewById(R.id.txt_budget);

    recurringCheckBox = findViewById(R.id.chk_recurring);
    recipientCountGroup = findViewById(R.id.radgrp_recip_count);
    recipientNameInput = findViewById(R.id.txt_recipient_name);

    cameraImageView = findViewById(R.id.img_camera);
    eventNameLayout = findViewById(R.id.txt_event_name_wrapper);
    budgetLayout = findViewById(R.id.txt_budget_wrapper);
    recipientNameLayout = findViewById(R.id.txt_recipient_name_wrapper);
    confirmButton = findViewById(R.id.button_confirm_event);

    if(event != null) {
      recipientCountGroup.setVisibility(View.GONE);
    }

    //Default to multiple recipients on creation of new event
    recipientCountGroup.check(R.id.rad_multiple);
    recipientNameLayout.setVisibility(View.GONE);

    budgetLayout.setHint(this.getResources().getString(R.string.event_budget));

    //Permit tapping the event date input field to trigger the date picker dialog
    eventDateInput.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showDatePicker();
      }
    });

    cameraImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        //Open image picker
        openImagePicker(getResources().getString(R.string.select_an_event_image));
      }
    });

    // This is attached after the default check above, so that check does not fire it and a new
    // event keeps recipientCount -1 until a choice is made. The checks in populateEditFields do
    // fire it.
    recipientCountGroup.setOnCheckedChangeListener(createRecipientCountListener());

    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Same flow as the done menu item: validate first, and ask about a date only when none is
        // set.
        if(validateInputs()) {
          if(!dateSet) {
            showDateQuestion();
          }
          else {
            saveEvent();
          }
        }
      }
    });

    //Remove error from text value whenever text is entered
    eventNameInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        eventNameLayout.setError("");
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    });
    recipientNameInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        recipientNameLayout.setError("");
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    });

    if(editing) {
      populateEditFields();
    }
  }

  /**
   * this.event must be loaded before the radio checks below, because rad_one fires
   * loadRecipientName, which reads event.getId().
   */
  private void populateEditFields() {
    //Load up event data if in edit mode
    getSupportActionBar().setTitle(this.getResources().getString(R.string.edit_existing_event));

    //Set button text
    confirmButton.setText(this.getResources().getString(R.string.update_event));

    this.event = eventStore.getEvent(eventId);
    long budget = this.event.budget;

    // A budget of 0 is shown as an empty field, matching how saveEvent turns empty text into 0.
    if(budget == 0) {
      budgetInput.setText("");
    }
    else {
      budgetInput.setText(Long.toString(budget));
    }

    if(this.event.getPhoto() != null) {
      ImageHelper.loadPersonImage(asContext(), event, cameraImageView);
    }

    // Only dateType 1 restores the date and recurring flag. Otherwise dateSet stays false, and
    // saving asks the date question again.
    if(this.event.hasDate == 1) {
      recurringCheckBox.setChecked(this.event.recurring);
      recurringCheckBox.setEnabled(true);

      this.calendar.setTime(this.event.getDate());
      Log.d("AddEditEvent", "Date of existing event: " + SettingsHelper.formatDate(this.asContext(), calendar.getTime()));
      this.dateSet = true;
      eventDateInput.setText(this.event.getDateText(this));
    }

    if(this.event.recipientCount == 1) {
      recipientCountGroup.check(R.id.rad_one);
    }
    else {
      recipientCountGroup.check(R.id.rad_multiple);
    }

    eventNameInput.setText(this.event.getName());
    // If the rad_one check above already loaded the name, this returns the cached value.
    loadRecipientName();
  }

  /**
   * The event name must be non-empty; spaces pass. A recipient name is required only when
   * recipientCount is 1. Every failing field is marked before returning.
   */
  private boolean validateInputs() {
    boolean isValid = true;

    //Validate input fields
    if(eventNameInput.getText().toString().equals("")) {
      eventNameLayout.setError(getString(R.string.please_enter_an_event_name));
      isValid = false;
    }
    else {
      //Clear error that may exist on previous validation
      eventNameLayout.setError(null);
    }

    if(this.recipientCount == 1 && recipientNameInput.getText().toString().equals("")) {
      recipientNameLayout.setError(this.getResources().getString(R.string.please_enter_a_recipient_name));
      isValid = false;
    }
    else {
      //Clear error that may exist on previous validation
      recipientNameLayout.setError(null);
    }

    return isValid;
  }

  private void onCancelConfirmed(DialogInterface dialog, int which) {
    this.finish();
  }

  private void onCancelDismissed(DialogInterface dialog, int which) {
    dialog.dismiss();
    Log.d("AddEditEvent", this.getResources().getString(R.string.date_selection_cancelled));
  }

  private void showDateQuestion() {
    //Use alert dialog to ask whether the user would like to set an event date
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(this.getResources().getString(R.string.set_an_event_date_question));
    builder.setMessage(this.getResources().getString(R.string.would_you_like_to_set_a_date_for_this_event_this_help_ensure_all_gifts_purchased_in_time));
    builder.setPositiveButton(this.getResources().getString(R.string.set_an_event_date), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
        showDatePicker();
      }
    });
    builder.setNegativeButton(this.getResources().getString(R.string.no_date_caps), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        saveEvent();
      }
    });
    builder.show();
  }

  private void showDatePicker() {
    hideKeyboard(this);
    //Use alert dialog to display a DatePicker allowing selection of an event date
    LayoutInflater inflater = LayoutInflater.from(this);
    View view = inflater.inflate(R.layout.dialog_date_picker, null);
    final DatePicker picker = view.findViewById(R.id.date_picker);
    // Days before now cannot be picked.
    picker.setMinDate(System.currentTimeMillis());

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(view);
    // Clear leaves calendar untouched; only dateSet and the recurring box are reset, so the old
    // value is stored with dateType 0.
    builder.setNeutralButton(this.getResources().getString(R.string.clear), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dateSet = false;
        eventDateInput.setText("");
        dialog.dismiss();
        recurringCheckBox.setChecked(false);
        recurringCheckBox.setEnabled(false);
        Log.d("AddEditEvent", "NO DATE has been selected.");
      }
    });
    builder.setPositiveButton(this.getResources().getString(R.string.set), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        //Get selected day, month and year
        int day = picker.getDayOfMonth();
        int month = picker.getMonth();
        int year = picker.getYear();

        //Set selected date on calendar object
        calendar.set(year, month, day);
        dateSet = true;
        eventDateInput.setText(SettingsHelper.formatDate(asContext(), calendar.getTime()));
        // Recurring can only be turned on once a date is set.
        recurringCheckBox.setEnabled(true);
        dialog.dismiss();
        Log.d("AddEditEvent", "Date set to: " + SettingsHelper.formatDate(AddEditEvent.this, calendar.getTime()));

      }
    });
    // Cancel keeps the previous date state unchanged.
    builder.setNegativeButton(this.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        Log.d("AddEditEvent", "Date selection cancelled");
      }
    });
    builder.show();
  }

  @Override
  public void onImagePicked(Image image) {
    ImageHelper.loadImageUrl(asContext(), image.getPath(), cameraImageView);

    //Save bytes for use when saving the event
    this.imageBytes = ImageHelper.loadImageBytes(image.getPath());
  }

  @Override
  public void onBackPressed() {
    showCancelDialog();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_edit_event);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // A missing extra gives -1. Any ID of 0 or more switches to edit mode.
    this.eventId = getIntent().getLongExtra("eventID", -1);

    //Load event if one was provided
    if (this.eventId > -1) {
      this.editing = true;
    }

    // This must run after editing is set, because initViews decides whether to populate the
    // fields.
    initViews();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_done, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_done) {
      if (validateInputs()) {
        if(!this.dateSet) {
          showDateQuestion();
        }
        else {
          saveEvent();
        }
      }
      return true;
    }

    // Any other item, the Up button included, goes through the cancel dialog.
    onBackPressed();

    return super.onOptionsItemSelected(item);
  }
}
