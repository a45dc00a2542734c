package com.brivevo.securesurf.referrer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdSourceList {
  /**
   * Matching is case-sensitive if done with plain contains; "not%20set" is stored URL-encoded.
   */
  public static final List<String> adSourceKeywords = new ArrayList<>(Arrays.asList(
          "fb4a",
          "gclid",
          "not%20set",
          "youtubeads",
          "bytedance"
  ));
}
