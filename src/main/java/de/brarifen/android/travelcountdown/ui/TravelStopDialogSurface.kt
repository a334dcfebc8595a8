/*
 * Shows an edit form for one stop of a travel plan: a date picker limited to the plan's dates, a
 * name field, and remove and confirm buttons. Edits stay in local Compose state seeded from
 * `stop`. They reach the view model only when a button is pressed, and both buttons then save the
 * plan to the backend and call `onClick`. The buttons act on `viewModel.selectedTravelStop`, not
 * on `stop`, so that stop should already be selected.
 */
package de.brarifen.android.travelcountdown.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.brarifen.android.base.ui.DatePickerField
import de.brarifen.android.travelcountdown.R
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel
import de.brarifen.android.travelcountdown.model.TravelStop
import java.util.Calendar

@Composable
fun TravelStopDialogSurface(stop: TravelStop, viewModel: TravelPlannerViewModel, onClick: ()->Unit) {
    // `remember` has no key, so these values are seeded only on first composition; passing a
    // different `stop` later keeps the old text and date.
    val name = remember { mutableStateOf(stop.name) }
    val date = remember { mutableStateOf(stop.date) }
    val showDateError = remember { mutableStateOf(false) }

    Column {
        // Preselect the stop's date, otherwise the start date of the trip
        val cal = Calendar.getInstance()
        // If the date cannot be parsed, the calendar keeps the current day.
        if (stop.date != "") {
            stop.dateAsDate()?.let {
                // Calendar months start at zero but `monthValue` starts at one, so March 15, 2024
                // becomes `cal.set(2024, 2, 15)`.
                cal[it.year, it.monthValue - 1] = it.dayOfMonth
            }
        } else if (viewModel.travelPlan.value.startDate != "") {
            viewModel.travelPlan.value.startAsDate()?.let {
                cal[it.year, it.monthValue - 1] = it.dayOfMonth
            }
        }
        DatePickerField(stringResource(R.string.start_of_trip), date.value, cal) {
            // A date outside the plan is rejected: `date` keeps its old value and the error line
            // appears.
            if (viewModel.travelPlan.value.dateWithinTravelPlans(it)) {
                date.value = it
                // An accepted empty value clears the date and still shows the error.
                showDateError.value = it.isEmpty()
            }
            else {
                showDateError.value = true
            }
        }
        if (showDateError.value) {
            Text(stringResource(R.string.please_select_a_date), color = Color.Red)
        }
    }
    // These are emitted into the caller's layout, below the `Column` rather than inside it.
    Text(stringResource(R.string.enter_the_name_of_this_place))
    Spacer(Modifier.height(8.dp))
    TextField(name.value, onValueChange = { name.value = it }, modifier = Modifier.fillMaxWidth())
    Spacer(Modifier.height(16.dp))
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
        // Removes the view model's selected stop.
        Button(onClick = { viewModel.removeSelectedStopFromPlan(); viewModel.updateTravelplanInBackend(); onClick() }, colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(R.color.colorAccent))) {
            Icon(Icons.Default.Delete, "Remove")
        }
        Spacer(Modifier.padding(8.dp))
        Button(onClick = {
            if (name.value != viewModel.selectedTravelStop.value.name) {
                viewModel.renameSelectedTravelStop(name.value)
            }
            if (date.value != viewModel.selectedTravelStop.value.date) {
                viewModel.setDateForSelectedTravelStop(date.value)
            }
            viewModel.updateTravelplanInBackend()
            onClick()
        }, colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(R.color.colorAccent))) {
            // The label switches between rename and OK as the user types, because `name` is state
            // read during composition.
            Text(if (name.value != viewModel.selectedTravelStop.value.name) stringResource(R.string.rename) else "OK")
        }
    }
}
