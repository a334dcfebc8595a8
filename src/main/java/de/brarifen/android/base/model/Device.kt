package de.brarifen.android.base.model

import android.os.Build

/**
 * Representation of the document to send to the notification hub
 */
data class Device(
  val operating_system: String = "Android",
  val operating_system_version: String = Build.VERSION.RELEASE,
  val manufacturer: String = Build.MANUFACTURER,
  val model: String = Build.MODEL,
  var instance_id : String = "",
  var user_id : String = "") {

  /**
   * Fills only the two ids and keeps the OS and build defaults from the primary constructor.
   */
  constructor(instanceId: String, userId : String) : this(instance_id = instanceId, user_id = userId)
}
