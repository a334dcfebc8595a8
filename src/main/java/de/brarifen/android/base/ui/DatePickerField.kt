/*
 * Shows a read-only date text field whose taps set a remembered flag. While the flag is true, a
 * platform DatePickerDialog is created and shown inside a DisposableEffect. Picking a date formats
 * it as day-month-year, passes it to onDateChange and clears the flag. The field only displays the
 * value argument, so the caller must store the reported string and pass it back in.
 */
package de.brarifen.android.base.ui

import android.app.DatePickerDialog
import android.util.Log
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Icon
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import java.util.Calendar

@Composable
fun DatePickerField(
    label: String,
    value: String,
    calendar: Calendar = Calendar.getInstance(),
    onDateChange: (String) -> Unit,
) {
    val context = LocalContext.current
    // The flag is kept by remember, so it survives recomposition.
    var showDialog by remember { mutableStateOf(false) }
    if (showDialog) {
        // Keying on onDateChange gives a new listener whenever a new callback arrives, and that
        // restarts the effect below.
        val dialogListener = remember(onDateChange) {
            DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                val date2 = String.format("%02d-%02d-%d", dayOfMonth, month + 1, year)
                onDateChange(date2)
                // Clearing the flag drops the effect from composition, so its onDispose closes the
                // dialog.
                showDialog = false
            }
        }
        // Always opens on the calendar's date, not on the current field value, and is rebuilt only
        // when the listener changes while the flag is set.
        DisposableEffect(dialogListener) {
            val dialog = DatePickerDialog(
                context, dialogListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(
                    Calendar.DAY_OF_MONTH
                )
            ).apply {
                // Reset the flag when the dialog is cancelled so it can be opened again
                setOnDismissListener { showDialog = false }
            }
            dialog.show()
            // This also runs when the field leaves the screen, so no dialog outlives the
            // composable.
            onDispose {
                // The dismiss listener is removed first so that this dismiss does not write the
                // flag again during disposal.
                dialog.setOnDismissListener(null)
                dialog.dismiss()
            }
        }
    }
    // Disabling the field keeps it from taking focus or opening a keyboard, so taps reach the
    // clickable modifier. onValueChange only logs, since a read-only field is never edited.
    OutlinedTextField(value = value,
        onValueChange = {
            Log.i("MonaLisaApp", it)
        },
        modifier = Modifier
            .clickable { showDialog = true }
            .fillMaxWidth(),
        enabled = false,
        readOnly = true,
        label = { Text(label) },
        leadingIcon = {
            Icon(
                imageVector = Icons.Filled.DateRange,
                contentDescription = "Date",
                modifier = Modifier.clickable { showDialog = true }
            )
        }
    )
}
