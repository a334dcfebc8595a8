/*
 * Draws the trip countdown screen with Compose: a pill-shaped card showing the days left, the plan
 * list below it, and a dialog that asks for a travel date. Everything is read from
 * TravelPlannerViewModel state (daysLeft, travelPlan), so the screen redraws when those values
 * change. Tapping the card navigates to "PlanYourTripScreen" through the view model's
 * navController. While the plan's startDate holds the "NEW" marker, the dialog is shown. Picking a
 * date writes it as both start and end date, sends the plan to the backend and logs an event,
 * while dismissing the dialog or pressing OK writes "N/A" to both dates and only updates the local
 * state.
 */
package de.brarifen.android.travelcountdown.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.core.content.ContextCompat
import de.brarifen.android.base.activities.BaseActivity
import de.brarifen.android.base.ui.DatePickerField
import de.brarifen.android.travelcountdown.R
import de.brarifen.android.travelcountdown.fragments.TravelPlannerViewModel
import de.brarifen.android.travelcountdown.model.TravelPlan

/**
 * The opt-in is needed because the Card overload that takes onClick is marked experimental in
 * Material.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun TravelCountdownListScreen(viewModel: TravelPlannerViewModel) {
    // Used for the colour lookups below and, in the date callback, cast to BaseActivity, so this
    // screen must be hosted by a BaseActivity.
    val context = LocalContext.current as Context

    // remember keeps the resolved colour across recompositions, so the resource lookup runs once
    // rather than on every change to daysLeft or travelPlan.
    val colorPrimaryDark: Color = remember {
        Color(
            ContextCompat.getColor(
                context,
                R.color.colorPrimaryDark
            )
        )
    }
    val colorPrimary: Color = remember {
        Color(
            ContextCompat.getColor(
                context,
                R.color.colorPrimary
            )
        )
    }
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Column(horizontalAlignment = Alignment.Start) {
                // The shadow is clipped to CircleShape, which gives the card its rounded pill
                // outline; the same shape is passed to the Card so that clicks and drawing share
                // one outline.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp, 16.dp)
                        .shadow(
                            16.dp,
                            CircleShape,
                            clip = true,
                            ambientColor = colorPrimaryDark,
                            spotColor = colorPrimary
                        ),
                    shape = CircleShape,
                    onClick = { viewModel.navController.navigate("PlanYourTripScreen") }
                ) {
                    // A negative daysLeft, such as -3 once the trip date has passed, is shown as
                    // 0. The border is applied before the padding and the white background after
                    // it, so the white fill sits 8dp inside the gradient ring.
                    Text(
                        text = if (viewModel.daysLeft.value >= 0) stringResource(
                            R.string.noch_tage,
                            viewModel.daysLeft.value
                        ) else stringResource(
                            R.string.noch_tage,
                            0
                        ),
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(
                                width = 2.dp,
                                brush = Brush.horizontalGradient(
                                    colors = listOf(
                                        colorPrimary,
                                        colorPrimaryDark
                                    )
                                ),
                                shape = CircleShape
                            )
                            .padding(8.dp)
                            .background(Color.White),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.h4
                    )
                }
            }
            Spacer(modifier = Modifier.width(2.dp))
            // The list shares the same view model, so it reacts to the same plan state as the card
            // above.
            TravelcountdownItemList(viewModel)
        }

    }

    // A freshly created plan has no travel date yet, so ask for one
    if (viewModel.travelPlan.value.startDate == "NEW") {
        // Dismissing the dialog, by a back press or a tap outside it, replaces "NEW" with "N/A".
        // This makes the condition false, so the dialog leaves the composition instead of being
        // drawn again on the next recomposition.
        Dialog(
            onDismissRequest = {
                viewModel.updateTravelPlan(
                    viewModel.travelPlan.value.copy(
                        startDate = "N/A",
                        endDate = "N/A"
                    )
                )
            }
        ) {
            Surface(
                shape = MaterialTheme.shapes.medium,
                elevation = 8.dp
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(stringResource(R.string.when_do_you_plan_to_travel))
                    Spacer(modifier = Modifier.height(8.dp))
                    // The field first shows the current startDate, which is still the "NEW" marker
                    // at this point.
                    DatePickerField(
                        label = stringResource(R.string.start_of_trip),
                        value = viewModel.travelPlan.value.startDate,
                        onDateChange = { s: String ->
                            viewModel.updateTravelPlan(
                                viewModel.travelPlan.value.copy(
                                    startDate = s,
                                    endDate = s
                                )
                            )
                            viewModel.updateTravelplanInBackend()
                            (context as BaseActivity).gaTrackEvent(
                                "TravelCountdown",
                                "Set",
                                "User set travel date to: $s"
                            )
                        })
                    Spacer(modifier = Modifier.height(8.dp))
                    // OK behaves like a dismissal: it writes "N/A" to both dates and closes the
                    // dialog, but it does not call updateTravelplanInBackend, so the change stays
                    // in local state only.
                    Button(
                        modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(
                            backgroundColor = colorResource(
                                R.color.colorAccent
                            )
                        ), onClick = {
                            viewModel.updateTravelPlan(
                                viewModel.travelPlan.value.copy(
                                    startDate = "N/A",
                                    endDate = "N/A"
                                )
                            )
                        }, content = {
                            Text(
                                text = stringResource(R.string.ok),
                                color = Color.White
                            )
                        })

                }


            }

        }
    }

}
