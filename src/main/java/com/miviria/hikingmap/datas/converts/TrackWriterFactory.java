package com.miviria.hikingmap.datas.converts;

import android.content.Context;

import com.miviria.hikingmap.contents.MyTracksProviderUtils;
import com.miviria.hikingmap.contents.Training;

/**
 * A factory for track writers.
 */
public class TrackWriterFactory {

  /**
   * An enumeration of track file formats.
   */
  public enum TrackFileFormat {
    GPX {
      @Override
      TrackFormatWriter newFormatWriter(Context context) {
        return new GpxTrackWriter(context);
      }
    };

    /**
     * Gets the file extension.
     */
    public String getExtension() {
      // The extension is the constant name in lower case, so GPX gives "gpx". Renaming a constant
      // changes the file extension.
      return name().toLowerCase();
    }

    /**
     * Gets the mime.
     */
    public String getMimeType() {
      // Built from the extension, so GPX gives "application/gpx+xml".
      return "application/" + getExtension() + "+xml";
    }

    /**
     * Factory method to create a new format writer.
     *
     * @param context the context
     */
    abstract TrackFormatWriter newFormatWriter(Context context);
  }

  /**
   * Creates a new writer.
   *
   * @param context the context
   * @param providerUtils the my tracks provider utils
   * @param training the training to write
   * @param format the file format
   * @param fileName the file name
   */
  public static TrackWriter newWriter(
          Context context, MyTracksProviderUtils providerUtils, Training training, TrackFileFormat format, String fileName) {
    // Each call gets a new format writer from the chosen format.
    TrackFormatWriter formatWriter = format.newFormatWriter(context);
    return new TrackWriter(context, providerUtils, training, formatWriter, fileName);
  }

  public static TrackWriter2 newWriter2(
          Context context, MyTracksProviderUtils providerUtils, Training training, TrackFileFormat format) {
    TrackFormatWriter formatWriter = format.newFormatWriter(context);
    return new TrackWriter2(context, providerUtils, training, formatWriter);
  }

  /**
   * Not instantiable; use the static factory methods.
   */
  private TrackWriterFactory() {
  }
}
