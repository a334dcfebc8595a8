package de.brarifen.android.base.model

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import java.io.Serializable

/**
 * Functionality every relevant point of interest class has to have.
 */
interface IPlace : Serializable, ClusterItem {
  /**
   * Implementers also have to supply the ClusterItem members, and every field must be
   * Serializable.
   */
  fun getUrl(): String

  fun getId(): Long

  fun getName(): String

  fun getSlug(): String

  fun getDescription(): String

  /**
   * Overload that chooses the description text by language tag.
   */
  fun getDescription(languageTag: String): String

  fun hasAudio(): Boolean

  fun getIcon_name(): String

  fun getDistanceTo(loc: LatLng): Float

  fun getType(): Int

  fun getImageUrl(vararg args: String): String

  fun getImageUrls(vararg arg: String): List<String>
}
