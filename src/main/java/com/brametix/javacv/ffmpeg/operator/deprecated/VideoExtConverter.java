/*
 * Declares an empty class whose only member is a private static SLF4J logger.
 */
package com.brametix.javacv.ffmpeg.operator.deprecated;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoExtConverter {
    private static final Logger logger = LoggerFactory.getLogger(VideoExtConverter.class);
}
