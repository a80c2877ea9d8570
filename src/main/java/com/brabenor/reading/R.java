package com.brabenor.reading;

/** Application-specific resources for the root package. */
public final class R {
  private R() {}

  public static final class bool {
    private bool() {}

    public static int launch_light_system_bars = 2130837504;
  }

  public static final class color {
    private color() {}

    public static int launch_background = 2130903055;

    public static int launch_mark_ink = 2130903056;

    public static int launch_mark_tile = 2130903057;

    public static int launch_nav_background = 2130903058;

    public static int launcher_background = 2130903059;
  }

  public static final class drawable {
    private drawable() {}

    public static int blockchain_cover = 2131034113;

    public static int brand = 2131034114;

    public static int discover_portrait = 2131034136;

    public static int launch_mark = 2131034146;

    public static int launcher_foreground = 2131034147;
    public static int launcher_iphone_art = 2131034148;
    public static int profile_film = 2131034162;
    public static int profile_portrait = 2131034163;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131296256;
  }

  public static final class raw {
    private raw() {}

    public static int wy_opening = 2131361793;
    public static int wy_opening_dark = 2131361794;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131427329;

    public static int gcm_defaultSenderId = 2131427361;

    public static int google_api_key = 2131427362;

    public static int google_app_id = 2131427363;
    public static int google_crash_reporting_api_key = 2131427364;
    public static int google_storage_bucket = 2131427365;

    public static int project_id = 2131427427;
  }

  public static final class style {
    private style() {}

    public static int Theme_Brabenor = 2131492884;

    public static int Theme_Brabenor_Starting = 2131492885;
  }

  public static final class xml {
    private xml() {}

    public static int offline_paths = 2131623936;
  }
}
