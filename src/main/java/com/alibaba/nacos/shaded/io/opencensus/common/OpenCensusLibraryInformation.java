package com.alibaba.nacos.shaded.io.opencensus.common;

/**
 * Contains the version of the OpenCensus library.
 *
 */
public final class OpenCensusLibraryInformation {
  /** The version of this library. */
  public static final String VERSION = "0.24.0";

  /**
   * The private constructor keeps this constants holder from being instantiated.
   */
  private OpenCensusLibraryInformation() {}
}
