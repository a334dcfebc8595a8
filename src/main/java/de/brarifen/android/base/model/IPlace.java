package de.brarifen.android.base.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;
import java.util.List;

/**
 * Functionality every relevant point of interest class has to have.
 */
public interface IPlace extends Serializable, ClusterItem {
  /**
   * Implementers also have to supply the ClusterItem members, and every field must be
   * Serializable.
   */
  String getUrl();

  long getId();

  String getName();

  String getSlug();

  String getDescription();

  /**
   * Overload that chooses the description text by language tag.
   */
  String getDescription(String languageTag);

  boolean hasAudio();

  String getIcon_name();

  float getDistanceTo(LatLng loc);

  int getType();

  String getImageUrl(String... args);

  List<String> getImageUrls(String... arg);
}
