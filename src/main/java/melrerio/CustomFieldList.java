/*
 * Provides the fixed list of fields offered as custom field choices, with labels read from the
 * planner and main resource bundles when an instance is created. The last entry, with id -1 and
 * type NONE, is the "Select custom field" prompt rather than a field.
 */
package melrerio;

import common.FieldDescriptor;
import common.FieldType;
import common.items.CustomFieldProvider;
import resources.AppGlobals;

import com.uvc.core.AbstractApplication;
import com.uvc.utils.LocaleUtils;

import java.util.ResourceBundle;

public class CustomFieldList
extends CustomFieldProvider {
    private final ResourceBundle plannerBundle = AppGlobals.getBundle("Resources/MelreRio/LocaleInfo");
    private final ResourceBundle mainBundle = AppGlobals.getBundle("Resources/MainPackage/LocaleInfo");
    /**
     * Ids 0 to 5 follow array order. getColumns returns this same array on every call, so a caller
     * that changes it affects all later callers.
     */
    private final FieldDescriptor[] columns = new FieldDescriptor[]{new FieldDescriptor(this.mainBundle.getString("Description"), 0, FieldType.TEXT), new FieldDescriptor(this.plannerBundle.getString("Appointment_Notes"), 1, FieldType.NOTES), new FieldDescriptor(this.plannerBundle.getString("Start_Date"), 2, FieldType.DATE), new FieldDescriptor(this.plannerBundle.getString("Due_Date"), 3, FieldType.DATE), new FieldDescriptor(this.mainBundle.getString("Priority"), 4, FieldType.CHOICE), new FieldDescriptor(this.mainBundle.getString("Status"), 5, FieldType.CHOICE), new FieldDescriptor(LocaleUtils.getString("Resources/LocaleInfo", "Select_Custom_Field..."), -1, FieldType.NONE)};

    public CustomFieldList(AbstractApplication ctxt) {
        super(2, ctxt);
    }

    @Override
    public FieldDescriptor[] getColumns() {
        return this.columns;
    }
}
