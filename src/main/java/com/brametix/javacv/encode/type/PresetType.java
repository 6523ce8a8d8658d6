/*
 * Encoder speed presets listed from ultrafast to veryslow; each constant carries no fields, so its
 * name is its only text.
 */
package com.brametix.javacv.encode.type;

public enum PresetType {
    ultrafast
    , superfast
    , veryfast
    , faster
    , fast
    , medium
    , slow
    , slower
    , veryslow
    ;
}
