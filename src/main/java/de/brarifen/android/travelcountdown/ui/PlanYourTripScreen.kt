/*
 * Shows an editable trip plan form backed by TravelPlannerViewModel: a start and end date picker
 * side by side, then four icon selectors for group, trip type, transport and main interest. The
 * plan itself lives in the view model. Every edit reads travelPlan.value, copies it with one field
 * changed and hands the copy to updateTravelPlan. The screen keeps only the scroll position and
 * three error flags of its own, and on each composition it redraws pickers and selectors from
 * whatever the view model holds.
 */
package de.brarifen.android.travelcountdown.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import de.brarifen.android.base.ui.DatePickerField
import de.brarifen.android.base.ui.SelectionOption
import de.brarifen.android.base.ui.SelectionSelector
import de.brarifen.android.travelcountdown.R
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel

import java.util.Calendar

@Composable
fun PlanYourTripScreen(viewModel: TravelPlannerViewModel){

    val scrollState = rememberScrollState()

    // The error flags are remembered state, so they survive recomposition; they start false, so no
    // message appears until a pick yields an empty or rejected value.
    val (startDateError, startDateErrorSet) = remember { mutableStateOf(false)
    }
    val (endDateError, endDateErrorSet) = remember { mutableStateOf(false)
    }
    val (groupStyleError, groupStyleErrorSet) = remember { mutableStateOf(false)
    }

    // Selektions-Optionen
    val modeOfTravelOptions = listOf(
        SelectionOption("solo", painterResource(id = R.drawable.solo), stringResource(R.string.solo)),
        SelectionOption("couple", painterResource(id = R.drawable.couple), stringResource(R.string.couple)),
        SelectionOption("family", painterResource(id = R.drawable.family), stringResource(R.string.family)),
        SelectionOption("group", painterResource(id = R.drawable.group), stringResource(R.string.group)),
    )

    // The options lists are not remembered and are rebuilt on every composition; the road trip
    // option reuses the nature drawable that tripReasonOptions also uses.
    val typeOfTravelOptions = listOf(
        SelectionOption("citytrip", painterResource(id = R.drawable.city), stringResource(R.string.city_trip)),
        SelectionOption("roadtrip", painterResource(id = R.drawable.nature), stringResource(R.string.road_trip))
    )

    val transportOptions = listOf(
        SelectionOption("car", painterResource(id = R.drawable.ic_directions_car_black_24dp), stringResource(R.string.car)),
        SelectionOption("caravan", painterResource(id = R.drawable.caravan), stringResource(R.string.camper)),
        SelectionOption("bus", painterResource(id = R.drawable.ic_directions_bus_black_24dp), stringResource(R.string.bus)),
        SelectionOption("hiking", painterResource(id = R.drawable.hiking), stringResource(R.string.hiking))

    )

    val tripReasonOptions = listOf(
        SelectionOption("adventure", painterResource(id = R.drawable.adventure), stringResource(R.string.adventure)),
        SelectionOption("nature", painterResource(id = R.drawable.nature), stringResource(R.string.nature)),
        SelectionOption("luxury", painterResource(id = R.drawable.luxury), stringResource(R.string.luxury)),
        SelectionOption("business", painterResource(id = R.drawable.business), stringResource(R.string.business))

    )


    // verticalScroll with the remembered state lets the whole form scroll when it is taller than
    // the screen and keeps the offset across recompositions.
    Column(
        modifier = Modifier
            .padding(4.dp)
            .verticalScroll(scrollState),

        ) {
        // Reisedatum
        Row (
            modifier = Modifier.fillMaxWidth()
        ){
            // Both date columns take weight(1f), so they split the row width equally around the
            // 2dp spacer.
            Column (
                modifier = Modifier.weight(1f)
            ) {
                // The calendar starts at the current moment and is moved only when the plan has a
                // non-empty start date that startAsDate turns into a non-null value. monthValue
                // counts from 1 but Calendar months count from 0, so a March date (monthValue 3)
                // is set as month 2. Calendar.set(year, month, day) leaves the time of day
                // unchanged.
                val startDate = Calendar.getInstance()
                if (viewModel.travelPlan.value.startDate != ""){
                    val startDateValue = viewModel.travelPlan.value.startAsDate()
                    if (startDateValue != null) {
                        startDate.set(startDateValue.year,startDateValue.monthValue-1,startDateValue.dayOfMonth)
                    }
                }

                // The order of steps matters here. The start date is stored first, and
                // travelPlan.value is read again afterwards, so the end date check sees the
                // updated plan. On a plan with no dates, picking a start date fills both start and
                // end with the same string.
                DatePickerField(stringResource(R.string.start_of_trip), viewModel.travelPlan.value.startDate, startDate){
                        date: String ->
                    viewModel.updateTravelPlan(viewModel.travelPlan.value.copy(startDate = date))

                    // when no end date is set yet, take the start date as end date too
                    if (viewModel.travelPlan.value.endDate == "") {
                        viewModel.updateTravelPlan(viewModel.travelPlan.value.copy(endDate = date))
                    }

                    // The flag is set only from this callback, so it stays hidden on first display
                    // even if the plan has no start date yet.
                    startDateErrorSet( date.isEmpty() )
                }
                if (startDateError){
                    Text(stringResource(R.string.please_select_a_date), color = Color.Red)
                }

            }
            Spacer(modifier = Modifier.width(2.dp))

            Column( // End-Datum
                modifier = Modifier.weight(1f)
            ){
                // The end date calendar is seeded the same way as the start date calendar, from
                // endAsDate, with the same month shift.
                val endDate = Calendar.getInstance()
                if (viewModel.travelPlan.value.endDate != "") {
                    val endDateValue = viewModel.travelPlan.value.endAsDate()
                    if (endDateValue != null) {
                        endDate.set(endDateValue.year,endDateValue.monthValue-1,endDateValue.dayOfMonth)
                    }
                }
                DatePickerField(stringResource(R.string.end_of_trip), viewModel.travelPlan.value.endDate, endDate){
                    date: String ->

                    // check if the end date is valid
                    val isValidDate = viewModel.travelPlan.value.isEndDateValid(date)
                    if (isValidDate) {
                        viewModel.updateTravelPlan(viewModel.travelPlan.value.copy(endDate = date))
                        endDateErrorSet ( date.isEmpty())
                    } else {
                        endDateErrorSet ( true)
                    }
                }
                if (endDateError){
                    Text(stringResource(R.string.please_select_a_date), color = Color.Red)
                }

            }


        }
        Spacer(modifier = Modifier.height(8.dp))

        // Wer reist mit?
        Column {
            Column {
                Text(stringResource(R.string.group))
                // The currently stored groupStyle is passed as selectedId. The trailing 70.dp is
                // given positionally as the last argument of SelectionSelector.
                SelectionSelector(
                    options = modeOfTravelOptions,
                    selectedId = viewModel.travelPlan.value.groupStyle,
                    onOptionSelected = {
                        groupStyle: String ->
                        viewModel.updateTravelPlan(viewModel.travelPlan.value.copy(groupStyle = groupStyle))
                        groupStyleErrorSet(groupStyle.isEmpty())
                    },
                    70.dp
                )
                if (groupStyleError){
                    Text(stringResource(R.string.please_select_a_date), color = Color.Red)
                }
            }
            Spacer(modifier = Modifier.height(8.dp))

            // Reiseart
            Column {
                Text(stringResource(R.string.travel_style))
                // Trip type, transport and main interest have no error flags. Each callback just
                // copies its single field into the plan through updateTravelPlan.
                SelectionSelector(
                    options = typeOfTravelOptions,
                    selectedId = viewModel.travelPlan.value.tripType,
                    onOptionSelected = {
                            tripType -> viewModel.updateTravelPlan(viewModel.travelPlan.value.copy(tripType = tripType)) }, 70.dp
                )
            }
            Spacer(modifier = Modifier.height(8.dp))

            // Transportart
            Column {
                Text(stringResource(R.string.transport))
                // selectedId reads modeOfTransport afresh on each composition, so a change stored
                // by the callback shows up as the new selection.
                SelectionSelector(
                    options = transportOptions,
                    selectedId =  viewModel.travelPlan.value.modeOfTransport,
                    onOptionSelected = {
                            transportOption -> viewModel.updateTravelPlan(viewModel.travelPlan.value.copy(modeOfTransport = transportOption)) }, 70.dp
                )
            }
            Spacer(modifier = Modifier.height(8.dp))

            // Reisegrund
            Column {
                Text(stringResource(R.string.main_interest))
                // mainInterest is written the same way as the other selectors. The option ids from
                // tripReasonOptions are what the callback passes on.
                SelectionSelector(
                    options = tripReasonOptions,
                    selectedId = viewModel.travelPlan.value.mainInterest,
                    onOptionSelected = {
                            mainInterest -> viewModel.updateTravelPlan(viewModel.travelPlan.value.copy(mainInterest = mainInterest)) }, 70.dp
                )
            }
        }

    }
}

@Preview(showSystemUi = false)
@Composable
fun PreviewPlanYourTripScreen() {
    // viewModel() takes the TravelPlannerViewModel from the surrounding ViewModelStoreOwner,
    // creating one if none exists, so the preview starts from that model's initial plan.
    PlanYourTripScreen(viewModel<TravelPlannerViewModel>())
}
