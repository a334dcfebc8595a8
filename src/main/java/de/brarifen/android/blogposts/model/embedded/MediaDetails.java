/*
 * Serializable holder for one public file string of media details.
 */
package de.brarifen.android.blogposts.model.embedded;

import java.io.Serializable;

public class MediaDetails implements Serializable {

	public String file;

}
