/*
 * Shows a dialog of ten preset comment texts above a free-text field. Tapping a preset copies its
 * text into the field and moves the highlight to that preset. The user may then edit the field,
 * and Save sends the trimmed field text, not the highlighted preset, through modalSave for the row
 * at the given position. The arguments bundle supplies the row position and may supply starting
 * text for the field and for the first two presets.
 */
package cherry.android.com.tcsinspect;

import Adapters.ProcedureServicesAdapter;

import Interfaces.ServicesModalInterface;

import Models.InspectionViewModels.Comment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

public class CommentsModal extends DialogFragment implements View.OnClickListener {

    /**
     * Argument keys: CUSTOM_COMMENT prefills the free-text field, while DEFAULT_COMMENT and
     * DEFAULT_COMMENT2 replace the text of the first and second presets.
     */
    public static final String CUSTOM_COMMENT = "custom_comment";
    public static final String DEFAULT_COMMENT = "default_comment";
    public static final String DEFAULT_COMMENT2 = "default_comment2";
    EditText customComment;
    ServicesModalInterface iComm;
    /**
     * Keyed by the TextView id of each preset, which is also the id the shared click handler
     * receives.
     */
    HashMap<Integer, Comment> allComments = new HashMap<>();

    public void setInterface(ProcedureServicesAdapter.ServiceSurfaceView serviceSurfaceView) {
        iComm = serviceSurfaceView;
    }

    private void initViews(View view){
        makeComment(view, R.id.commentText1);
        makeComment(view, R.id.commentText2);
        makeComment(view, R.id.commentText3);
        makeComment(view, R.id.commentText4);
        makeComment(view, R.id.commentText5);
        makeComment(view, R.id.commentText6);
        makeComment(view, R.id.commentText7);
        makeComment(view, R.id.commentText8);
        makeComment(view, R.id.commentText9);
        makeComment(view, R.id.commentText10);

        customComment = (EditText) view.findViewById(R.id.customComment);

        // Any of these three may be absent; a missing key reads as null and leaves the layout's
        // text in place.
        String comment = getArguments().getString(CUSTOM_COMMENT);
        String defaultComment = getArguments().getString(DEFAULT_COMMENT);
        String defaultComment2 = getArguments().getString(DEFAULT_COMMENT2);

        if(comment != null){
            customComment.setText(comment);
        }
        if(defaultComment != null){
            allComments.get(R.id.commentText1).getTextView().setText(defaultComment);
        }
        if(defaultComment2 != null){
            allComments.get(R.id.commentText2).getTextView().setText(defaultComment2);
        }

        // Presets three to ten are always overwritten with the Comment constants, whatever the
        // layout holds.
        allComments.get(R.id.commentText3).getTextView().setText(Comment.COMMENT_THREE);
        allComments.get(R.id.commentText4).getTextView().setText(Comment.COMMENT_FOUR);
        allComments.get(R.id.commentText5).getTextView().setText(Comment.COMMENT_FIVE);
        allComments.get(R.id.commentText6).getTextView().setText(Comment.COMMENT_SIX);
        allComments.get(R.id.commentText7).getTextView().setText(Comment.COMMENT_SEVEN);
        allComments.get(R.id.commentText8).getTextView().setText(Comment.COMMENT_EIGHT);
        allComments.get(R.id.commentText9).getTextView().setText(Comment.COMMENT_NINE);
        allComments.get(R.id.commentText10).getTextView().setText(Comment.COMMENT_TEN);
    }

    private void makeComment(View view, int ref_id){
        Comment comment = new Comment();
        comment.setTextView((TextView) view.findViewById(ref_id));
        // All ten presets share this fragment as their listener; onClick tells them apart by view
        // id.
        comment.getTextView().setOnClickListener(this);
        allComments.put(ref_id, comment);
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_comment_modal, null);
        initViews(view);

        final int selectedServicePosition = getArguments().getInt(ProcedureServicesAdapter.SELECTED_SERVICE_POSITION);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view)
                .setCancelable(true)
                .setPositiveButton("Save", null)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CommentsModal.this.dismiss();
                    }
                });

        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button btnPos = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnPos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // When setInterface was not called, the row is looked up from the activity
                        // by position instead.
                        if (iComm == null)
                            iComm = ProcedureServicesAdapter.rowAt(getActivity(), selectedServicePosition);
                        iComm.modalSave(getComment(), selectedServicePosition, ProcedureServicesAdapter.COMMENT);
                        CommentsModal.this.dismiss();
                    }
                });
            }
        });

        return mAlertDialog;
    }

    @Override
    public void onClick(View view) {
        toggleSelected(view.getId());
    }

    /**
     * Returns the field's text with leading and trailing whitespace removed; an empty field yields
     * an empty string.
     */
    private String getComment() {
        return customComment.getText().toString().trim();
    }

    private void toggleSelected(int id){
        // Every entry reporting isPressed is toggled, which clears the previous highlight. The
        // tapped entry is toggled once more below, so if it was already pressed it is toggled
        // twice.
        for(int key : allComments.keySet()){
            if(allComments.get(key).isPressed()){
                allComments.get(key).toggleBackgroundColor(getContext());
            }
        }
        // Replaces whatever was typed in the field with the tapped preset's text.
        customComment.setText(allComments.get(id).getTextView().getText().toString());
        allComments.get(id).toggleBackgroundColor(getContext());
    }
}
