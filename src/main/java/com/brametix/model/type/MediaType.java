/*
 * Single constant; the timeline test sets its name as a media type.
 */
package com.brametix.model.type;

public enum MediaType {
	Adult
}
