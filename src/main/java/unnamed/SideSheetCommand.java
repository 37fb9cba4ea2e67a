/*
 * An accessibility action that, when performed on a view, asks the side sheet to handle the stored
 * action through SideSheetBehavior.a.
 */
package unnamed;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetCommand implements AccessibilityViewCommand {
    public final SideSheetBehavior sheet;
    public final int action;

    public SideSheetCommand(SideSheetBehavior sheet, int action) {
        this.sheet = sheet;
        this.action = action;
    }

    @Override
    public final boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        // The command arguments are not passed along; only the sheet, the view and the stored
        // action are used.
        return SideSheetBehavior.a(sheet, view, action);
    }
}
