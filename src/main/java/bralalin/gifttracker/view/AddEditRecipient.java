/*
 * Lets the user add a recipient to an event or edit an existing one, and picks the mode from the
 * launching intent. A recipientID extra above -1 means edit mode; without it, a new recipient is
 * created under the eventID extra. onCreate reads the extras, then setUpViews binds the form and,
 * in edit mode, fills it from the database. The confirm button and the toolbar done item both
 * require a non-empty name before calling saveRecipient. saveRecipient updates or inserts through
 * RecipientDatabase and closes the screen. A picked image is kept as bytes until save.
 */
package bralalin.gifttracker.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.esafirm.imagepicker.model.Image;

import bralalin.gifttracker.EventRepository;
import bralalin.gifttracker.R;
import bralalin.gifttracker.Recipient;
import bralalin.gifttracker.RecipientDatabase;
import bralalin.gifttracker.util.ImageHelper;

/**
 * Activity for adding a recipient to an event, or editing an existing recipient.
 * Handles user input and saving to database.
 */

public class AddEditRecipient extends BaseImagePickerActivity
{
    TextInputLayout nameLayout;
    TextInputEditText nameInput;
    TextInputEditText budgetInput;
    Button confirmButton;
    RecipientDatabase recipientDao;
    AppCompatImageView cameraImage;
    Recipient recipient;
    /**
     * Holds -1 when no recipientID extra was passed, which is what puts the screen in add mode.
     */
    long recipientId;
    long eventId;
    /**
     * Set once in onCreate, before setUpViews runs, because setUpViews uses it to decide whether
     * to call loadRecipient.
     */
    boolean editing = false;
    /**
     * Stays null until an image is picked. While it is null, saving leaves the recipient's stored
     * photo as it is.
     */
    private byte[] imageBytes;

    /**
     * Creates and populates the view if applicable. Also detects whether we should be in add or
     * edit mode and sets up accordingly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_recipient);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent incomingIntent = getIntent();
        //get event ID and recipient ID if editing
        eventId = incomingIntent.getLongExtra("eventID", -1);
        // A missing extra defaults to -1. For example, an extra of 7 gives 7 > -1, so the screen
        // opens in edit mode.
        recipientId = incomingIntent.getLongExtra("recipientID", -1);
        Log.d("AddEditRecipient", "RecipientID in: " + recipientId);
        //if we're passed a recipient ID then we are editing existing recipient.
        if (recipientId > -1)
            editing = true;

        // Must run after editing is set, since it ends by loading the recipient when editing.
        setUpViews();
    }

    /**
     * Initialise views,
     */
    private void setUpViews()
    {
        new EventRepository(this).getEvent(eventId);
        recipientDao = new RecipientDatabase(this);

        nameInput = (TextInputEditText) findViewById(R.id.txt_recipient_name);
        budgetInput = (TextInputEditText) findViewById(R.id.txt_budget);
        nameLayout = (TextInputLayout) findViewById(R.id.txt_recipient_name_wrapper);
        cameraImage = (AppCompatImageView) findViewById(R.id.img_camera);
        confirmButton = (Button) findViewById(R.id.button_confirm_recipient);

        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (hasName())
                {
                    Log.d("AddEditRecipient", "Calling addOrUpdateRecipient method...");
                    saveRecipient();
                }
                else
                {
                    nameLayout.setError(getString(R.string.please_enter_a_name));
                    Log.d("AddEditRecipient", "No recipient name entered!");
                }
            }

        });

        cameraImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openImagePicker(getString(R.string.select_a_recipient_image));
            }
        });

        nameInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Clears the "enter a name" error as soon as the user types into the name field.
                nameLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        // Loading runs only after every view is bound, because loadRecipient writes into
        // nameInput, budgetInput and cameraImage.
        if (editing)
            loadRecipient();
    }

    /**
     * Saves user input to database.
     */
    private void saveRecipient()
    {
        String name = nameInput.getText().toString();
        // Falls back to 0 whenever parsing fails. For example, an empty field or "12.50" makes
        // parseInt throw, so the budget saved is 0.
        int budget = 0;
        try
        {
            budget = Integer.parseInt(budgetInput.getText().toString());
        }
        catch (Exception e)
        {
            //do nothing
        }

        // In edit mode loadRecipient has already set recipient, so a new object is built only when
        // adding.
        if (recipient == null)
            recipient = new Recipient(eventId, name, budget, 0);
        // A photo is written only when the user picked one. Otherwise an edited recipient keeps
        // its stored photo.
        if (imageBytes != null)
            recipient.setPhoto(imageBytes);

        if (editing)
        {
            // The loaded object still carries the old values, so the form's name and budget are
            // copied onto it before the update.
            recipient.name = name;
            recipient.budget = budget;
            recipientDao.updateRecipient(recipient);
        }
        else //save new recipient
        {
            //new recipient object ID should be updated by database
            recipient.setId(recipientDao.addRecipient(recipient));
            Log.d("AddEditRecipient", "Recipient added to database. ID: " + recipient.id);
            // The insert result was stored as the id. A negative id is treated as a failed insert:
            // it is only logged and there is no navigation.
            if (recipient.getId() < 0)
                Log.d("AddEditRecipient", "Something went wrong - recipient not added to DB!");
            else
            {
                //go to new recipient activity
                Intent intent = new Intent(this, RecipientActivity.class);
                intent.putExtra("recipientID", recipient.getId());
                startActivity(intent);
            }    //pass item id as extra intent
        }
        // Runs in every branch. After an add, the form is not left on the back stack behind
        // RecipientActivity.
        finish();
    }

    /**
     * Create Recipient object from database based on ID and populate form with data.
     */
    private void loadRecipient()
    {
        getSupportActionBar().setTitle(R.string.edit_existing_recipient);    //change title if editing
        confirmButton.setText(R.string.update_recipient);   //change button text
        recipient = recipientDao.getRecipient(recipientId);  //gets recipient from db
        Log.d("AddEditRecipient", "Recipient's assigned id: " + recipient.getId());
        nameInput.setText(recipient.getName());
        // Concatenating with "" turns the int budget into text, so a budget of 0 shows as "0".
        budgetInput.setText(recipient.getBudget() + "");
        // Only a stored photo is loaded into the image view; otherwise the view keeps its layout
        // image.
        if (recipient.getPhoto() != null)
            ImageHelper.loadRecipientImage(this, recipient, cameraImage);
    }

    @Override
    public void onImagePicked(Image result)
    {
        ImageHelper.loadImageUrl(asContext(), result.getPath(), cameraImage);
        // Each pick replaces the previous bytes, so only the last image picked is saved.
        imageBytes = ImageHelper.loadImageBytes(result.getPath());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }


    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    /**
     * Check name field is not empty.
     */
    private boolean hasName()
    {
        // Only an exactly empty field fails this check; a name made of spaces passes.
        return !nameInput.getText().toString().equals("");
    }

    private Context asContext()
    {
        return this;
    }

    /**
     * Save new or updated recipient, otherwise go back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The done item runs the same name check and save as the confirm button.
        if (item.getItemId() == R.id.action_done)
        {
            if (hasName())
            {
                Log.d("AddEditRecipient", "Calling addOrUpdateRecipient method...");
                saveRecipient();
            }
            else
            {
                nameLayout.setError(getString(R.string.please_enter_a_name));
                Log.d("AddEditRecipient", "No recipient name entered!");
            }
        }
        else
        {
            // Every other item, such as the home arrow, goes back without saving.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
