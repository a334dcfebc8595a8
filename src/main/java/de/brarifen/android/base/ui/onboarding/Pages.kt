/*
 * Lists the onboarding pages in display order, pairing each title and description string with an
 * image; JvmName exposes the list to Java as PageKt.getPages().
 */
@file:JvmName("PageKt")

package de.brarifen.android.base.ui.onboarding

import de.brarifen.android.base.R

/**
 * The fourth and fifth titles are the IDs OnBoardingPage checks before showing permission
 * controls, so changing them removes those controls.
 */
val pages = listOf(
    Page(
        R.string.onboard_page_one_title,
        R.string.onboard_page_one_desc,
        R.mipmap.onboard_page_one_image
    ),
    Page(
        R.string.onboard_page_two_title,
        R.string.onboard_page_two_desc,
        R.mipmap.onboard_page_two_image

    ),
    Page(
        R.string.onboard_page_three_title,
        R.string.onboard_page_three_desc,
        R.mipmap.onboard_page_three_image
    ),
    Page(
        R.string.onboard_page_four_title,
        R.string.onboard_page_four_desc,
        R.mipmap.onboard_page_four_image
    ),
    Page(
        R.string.onboard_page_five_title,
        R.string.onboard_page_five_desc,
        R.mipmap.onboard_page_five_image
    ),
)
