/*
 * Holds the list of places that a response carries under the elements key.
 */
package de.brarifen.android.osm.api.model;

import de.brarifen.android.osm.model.OsmPlace;

import java.util.List;

public class OsmResponse {

  private List<OsmPlace> elements;

  public List<OsmPlace> getElements() {
    return elements;
  }

  public void setElements(List<OsmPlace> elements) {
    this.elements = elements;
  }
}
