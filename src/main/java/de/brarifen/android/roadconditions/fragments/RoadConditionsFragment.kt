package de.brarifen.android.roadconditions.fragments

fun Float.isBetween(start: Float, end: Float): Boolean {
    // Both bounds are inclusive, so 1.0f.isBetween(1.0f, 2.0f) is true.
    return start <= this && this <= end
}

fun Int.isBetween(start: Int, end: Int): Boolean {
    // Inclusive on both ends; if start exceeds end the result is always false.
    return start <= this && this <= end
}
