/*
 * A comment button that starts unpressed, with fixed comment texts kept as constants.
 */
package Models.InspectionViewModels;

public class Comment extends TextViewHolder {
    /**
     * The constants are numbered from three, and each value is the exact wording.
     */
    public static final String COMMENT_THREE = "Damaged Prior To Service",
            COMMENT_FOUR = "Additional Parts Required for Repair/Replacement",
            COMMENT_FIVE = "Missing Prior To Service",
            COMMENT_SIX = "Safety Concern",
            COMMENT_SEVEN = "Advanced Inspection Recommended",
            COMMENT_EIGHT = "Declined By Customer",
            COMMENT_NINE = "See Pictures for Details",
            COMMENT_TEN = "Customer's Own Part/Fluid";

    public Comment(){
        setPressed(false);
    }
}
