/*
 * Lets the user create a gift, or edit a stored one, for the recipient and event passed in the
 * launching Intent. onCreate reads the event, recipient and gift IDs and treats any gift ID above
 * -1 as edit mode; initViews then wires the fields and buttons and, when editing, fills them from
 * the stored gift. The three status buttons share one status field that setStatus keeps in step
 * with their colours. Saving, from the confirm button or the done menu item, checks the name,
 * builds a Gift from the fields, the held IDs and any picked image bytes, inserts or updates it
 * through GiftDatabase, and closes the screen.
 */
package bralalin.gifttracker.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;

import androidx.core.content.ContextCompat;

import com.esafirm.imagepicker.model.Image;

import bralalin.gifttracker.Gift;
import bralalin.gifttracker.GiftDatabase;
import bralalin.gifttracker.R;
import bralalin.gifttracker.Recipient;
import bralalin.gifttracker.RecipientDatabase;
import bralalin.gifttracker.util.ImageHelper;
import bralalin.gifttracker.util.MoneyTextWatcher;

public class AddEditGift extends BaseImagePickerActivity {

    EditText nameInput, priceInput, notesInput;
    TextInputLayout nameLayout;

    AppCompatImageView imageView;
    MaterialCardView cardView;

    private Context asContext() {
        return this;
    }

    /**
     * IDs read from the launching Intent, each -1 when its extra is absent. For a new gift, giftId
     * stays -1 and is passed into the Gift until insertGift's return value replaces it.
     */
    long eventId, recipientId, giftId;

    Gift gift;

    Button confirmButton;
    MaterialButton ideaButton;
    MaterialButton boughtButton;
    MaterialButton wrappedButton;

    /**
     * Set together in onCreate, so exactly one of the two is true; saveGift picks insert or update
     * from them.
     */
    boolean isNew = true;
    boolean isEditing = false;
    /**
     * Current gift status: 0 idea, 1 bought, 2 wrapped, as set by the three button handlers.
     */
    int status;

    /**
     * Bytes of the image picked on this screen; null until onImagePicked runs, and saveGift
     * attaches them only when non-null.
     */
    byte[] imageBytes;

    /**
     * Asks before leaving without saving. The keyboard is hidden first; Yes finishes the activity,
     * No only closes the dialog.
     */
    private void showCancelDialog() {
        AlertDialog.Builder builder;
        AddEditEvent.hideKeyboard(this);

        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Cancel);
        builder.setMessage(R.string.would_you_like_to_cancel);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> onCancelConfirmed(dialog, which));
        builder.setNegativeButton(R.string.no, (dialog, which) -> onCancelDismissed(dialog, which));

        builder.show();
    }

    private void onCancelConfirmed(DialogInterface dialog, int which) {
        this.finish();
    }

    private void onCancelDismissed(DialogInterface dialog, int which) {
        dialog.dismiss();
        Log.d("AddEditGift", getString(R.string.date_selection_cancelled));
    }

    private void onAddImageClick(View view) {
        //Open image picker
        openImagePicker(getString(R.string.select_a_gift_image));
    }

    private void onSaveClick(View view) {
        saveGift();
    }

    private void onIdeaClick(View view) {
        setStatus(0);
    }

    private void onBoughtClick(View view) {
        setStatus(1);
    }

    private void onWrappedClick(View view) {
        setStatus(2);
    }

    void initViews(){
        confirmButton = findViewById(R.id.button_confirm_gift);

        ideaButton = findViewById(R.id.button_idea);
        boughtButton = findViewById(R.id.button_bought);
        wrappedButton = findViewById(R.id.button_wrapped);

        // The status buttons must be looked up before this call, since setStatus restyles all
        // three. New gifts start as idea; populateFields may override it.
        setStatus(0);

        nameInput = findViewById(R.id.txt_gift_name);
        priceInput = findViewById(R.id.txt_gift_price);
        notesInput = findViewById(R.id.txt_notes);

        imageView = findViewById(R.id.image_gift);
        cardView = findViewById(R.id.card_btn_add_image);
        nameLayout = findViewById(R.id.txt_gift_name_wrapper);

        // Attached before populateFields runs, so the formatted price set there also passes
        // through this watcher.
        priceInput.addTextChangedListener(new MoneyTextWatcher(priceInput));

        cardView.setOnClickListener(this::onAddImageClick);
        confirmButton.setOnClickListener(this::onSaveClick);
        ideaButton.setOnClickListener(this::onIdeaClick);
        boughtButton.setOnClickListener(this::onBoughtClick);
        wrappedButton.setOnClickListener(this::onWrappedClick);

        //Remove error from text value whenever text is entered
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                nameLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Must run after the views and listeners above exist, because it writes into them.
        if(isEditing) {
            populateFields();
        }
    }

    @Override
    public void onImagePicked(Image image) {
        ImageHelper.loadImageUrlUncropped(asContext(), image.getPath(), imageView);

        //Save bytes for use when saving the gift
        this.imageBytes = ImageHelper.loadImageBytes(image.getPath());
    }

    /**
     * A name of only spaces shows the error and saves nothing. Price text that Price cannot parse,
     * such as an empty field, is saved as Price(0, 0).
     */
    void saveGift(){
        Price p;
        String giftName = nameInput.getText().toString();
        String note = notesInput.getText().toString();

        //Validate text fields
        if (giftName.trim().equals("")) {
            nameLayout.setError(this.getString(R.string.Please_enter_a_name_for_your_gift));
            return;
        }
        else {
            try {
                p = new Price(priceInput.getText().toString());
            } catch (Exception ex) {
                p = new Price(0, 0);
            }
        }

        gift = new Gift(giftId, recipientId, giftName, p, status, note, eventId);

        if(imageBytes != null) {
            gift.setImageBytes(imageBytes);
        }

        GiftDatabase giftStore = new GiftDatabase(this);

        // New gifts take the row ID returned by insertGift; edits update the row matching giftId.
        // finish runs in both cases, after the store call.
        if(isNew)
            gift.setGiftId(giftStore.insertGift(gift));
        else if(isEditing)
            giftStore.updateGift(gift);

        finish();
    }

    void populateFields(){
        RecipientDatabase recipientDb = new RecipientDatabase(this);
        // The recipient is only used for the toolbar subtitle below.
        Recipient recipient = recipientDb.getRecipient(recipientId);

        GiftDatabase giftStore = new GiftDatabase(this);

        this.gift = giftStore.getGift(giftId);

        nameInput.setText(this.gift.getTitle());
        priceInput.setText(gift.getPrice().formatCurrency(this));
        notesInput.setText(this.gift.getNote());
        // Values other than 0, 1 or 2 are kept but highlight no button.
        setStatus(this.gift.getStatus());

        confirmButton.setText(R.string.save_changes);
        getSupportActionBar().setTitle(R.string.Edit_Existing_Gift);
        getSupportActionBar().setSubtitle(recipient.getName());

        ImageHelper.loadGiftImage(asContext(), this.gift, imageView);
    }

    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_gift);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent i = getIntent();
        eventId = i.getLongExtra("eventID",-1);
        recipientId = i.getLongExtra("recipientID",-1);
        giftId = i.getLongExtra("giftID", -1);

        Log.d("AddEditGift", "eventID passed to AddEditGift: " + eventId);

        // Any gift ID from 0 up means edit mode; with no gift ID the defaults stay, isNew true and
        // isEditing false.
        if (giftId > -1) {
            isNew = false;
            isEditing = true;
        }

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
            //create the new gift object
            saveGift();
            return true;
        }
        //Go back to the previous activity
        onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    /**
     * All three buttons are reset before one is highlighted, so at most one stands out. For
     * example, setStatus(1) leaves idea and wrapped with card background and primaryDark text, and
     * gives bought primary background with card text.
     */
    void setStatus(int stat) {
        this.status = stat;

        //Reset all
        resetStatus(ideaButton);
        resetStatus(boughtButton);
        resetStatus(wrappedButton);

        //Highlight selected
        if(status == 0) highlightStatus(ideaButton);
        if(status == 1) highlightStatus(boughtButton);
        if(status == 2) highlightStatus(wrappedButton);
    }

    void highlightStatus(MaterialButton button) {
        button.setTextColor(ContextCompat.getColor(this, R.color.card));
        button.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.primary)));

    }

    /**
     * The inverse of highlightStatus, so calling it after a highlight returns the button to its
     * unselected look.
     */
    void resetStatus(MaterialButton button) {
        button.setTextColor(ContextCompat.getColor(this, R.color.primaryDark));
        button.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.card)));
    }
}
