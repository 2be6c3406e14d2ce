package jlx;

/**
 * Property keys and values shared by the drawing and lighting code.
 */
public class LXConstants {
  // drawing property types
  /*
   * X-coordinate of item location.
   */
  public final static String LXLocationXProperty = "loc_x";

  /*
   * Y-coordinate of item location.
   */
  public final static String LXLocationYProperty = "loc_y";

  /*
   * Z-coordinate of item location.
   */
  public final static String LXLocationZProperty = "loc_z";

  /*
   * X-coordinate of left side of item.
   */
  public final static String LXLocationLeftProperty = "loc_l";

  /*
   * X-coordinate of right side of item.
   */
  public final static String LXLocationRightProperty = "loc_r";

  /*
   * Y-coordinate of top of item.
   */
  public final static String LXLocationTopProperty = "loc_t";

  /*
   * Y-coordinate of bottom of item.
   */
  public final static String LXLocationBottomProperty = "loc_b";

  /*
   * Width of item.
   */
  public final static String LXSizeWidthProperty = "size_w";

  /*
   * Height of item.
   */
  public final static String LXSizeHeightProperty = "size_h";
  
  /*
   * Starting X location of vector.
   */
  public final static String LXStartXProperty = "start_x";

  /*
   * Starting Y location of vector.
   */
  public final static String LXStartYProperty = "start_y";
  
  /*
   * Starting Z location of vector.
   */
  public final static String LXStartZProperty = "start_z";

  /*
   * Ending X location of vector.
   */
  public final static String LXEndXProperty = "end_x";

  /*
   * Ending Y location of vector.
   */
  public final static String LXEndYProperty = "end_y";
  
  /*
   * Ending Z location of vector.
   */
  public final static String LXEndZProperty = "end_z";

  /*
   * Length of vector.
   */
  public final static String LXLengthProperty = "len";

  /*
   * Direction of vector.
   */
  public final static String LXDirectionProperty = "dir";

  /*
   * First control point X-coordinate for Bezier.
   */
  public final static String LXControlOneXProperty = "ctl1_x";

  /*
   * First control point Y-coordinate for Bezier.
   */
  public final static String LXControlOneYProperty = "ctl1_y";

  /*
   * Second control point X-coordinate for Bezier.
   */
  public final static String LXControlTwoXProperty = "ctl2_x";

  /*
   * Second control point Y-coordinate for Bezier.
   */
  public final static String LXControlTwoYProperty = "ctl2_y";

  /*
   * (Block) Horizontal scaling for items in block.
   */
  public final static String LXScaleWidthProperty = "scale_w";

  /*
   * (Block) Vertical scaling for items in block.
   */
  public final static String LXScaleHeightProperty = "scale_h";

  /*
   * Left side crop # of pixels.
   */
  public final static String LXCropLeftProperty = "crop_l";

  /*
   * Right side crop # of pixels.
   */
  public final static String LXCropRightProperty = "crop_r";

  /*
   * Top side crop # of pixels.
   */
  public final static String LXCropTopProperty = "crop_t";

  /*
   * Bottom side crop # of pixels.
   */
  public final static String LXCropBottomProperty = "crop_b";

  /*
   * Double-sided arc property
   */
  public final static String LXDoubleSidedProperty = "n_sides";

  /**
   * 3D shape type
   */
  public final static String LX3DShapeType = "3dtype";

  /*
   * Block is not empty flag
   */
  public final static String LXNotEmptyProperty = "not_empty";

  /*
   * Channel string property
   */
  public final static String LXChannelStringProperty = "chan_str";

  /*
   * Locked property
   */
  public final static String LXLockedProperty = "locked";

  /*
   * Others (basic) drawing properties
   */
  // drawing properties
  public final static String LXDrawStrokeProperty = "draw_st"; // draw stroke property
  /**
   * Each key string is what gets stored with an item, so it must stay unique across this class and
   * must not change once data has been saved with it.
   */
  public final static String LXDrawFillProperty = "draw_fl"; // draw fill property
  public final static String LXStrokeColorProperty = "st_color"; // stroke color property
  public final static String LXStrokeTransparencyProperty = "st_trans"; // stroke transparency property
  /**
   * The value stored under this key is an int bit mask built by OR-ing the LXBlkGrpFlag constants,
   * so each flag must stay a distinct power of two; for example stroke color plus fill color is 8
   * | 16 = 24.
   */
  public final static String LXBlocksGroupProperty = "blk_grp"; // blocks group membership
  /* property when item is in blocks group: a combination of the LXBlkGrpFlag values below.
    */
  public final static String LXFillColorProperty = "fl_color"; // fill color property
  /**
   * This key sits below the blocks group comment but is an ordinary fill property, not one of the
   * mask flags; the flag values are declared further down.
   */
  public final static String LXFillTransparencyProperty = "fl_trans"; // fill transparency property
  public final static String LXStrokeWidthProperty = "st_w"; // line width property
  public final static String LXLineStyleProperty = "ln_style"; // line style property
  public final static String LXFieldStyleProperty = "fd_style"; // field style property
  public final static String LXBoxStyleProperty = "bx_style"; // box style property

  /*
   * Change Font property. Used when font is changed, so fonts can be upgraded.
   */
  public final static String LXChangeFontProperty = "ch_font"; // change font property

  /*
   * Item Rotation property
   */
  public final static String LXRotationProperty = "rotate";

  /* Font property
   */
  public final static String LXFontProperty = "font"; // font property

  /*
   * Blocks Group property flags
   */
  public final static int LXBlkGrpFlagOtherProperty = 1; // bit 0 of group
  /**
   * Each flag occupies one bit, so a new flag must take the next unused power of two (64) rather
   * than any value already listed, or two properties would become indistinguishable in the mask.
   */
  public final static int LXBlkGrpFlagDrawStrokeProperty = 2; // bit 1 of group
  public final static int LXBlkGrpFlagDrawFillProperty = 4; // bit 2 of group
  public final static int LXBlkGrpFlagStrokeColorProperty = 8; // bit 3 of group
  public final static int LXBlkGrpFlagFillColorProperty = 16; // bit 4 of group
  public final static int LXBlkGrpFlagStrokeWidthProperty = 32; // bit 5 of group

  // Lighting Design
  /*
   * Light number key
   */
  public final static String LXLightNumberProperty = "num";

  /*
   * Light position level key
   */
  public final static String LXLightPositionProperty = "hang"; // "Hang" position layer for light

  /*
   * Light Color Key
   */
  public final static String LXLightColorProperty = "color"; // Light color

  /*
   * Light Frost Color Key
   */
  public final static String LXLightFrostColorProperty = "color2"; // Light frost color

  /*
   * Light channel
   */
  public final static String LXLightChannelProperty = "chan";

  /*
   * Light channels
   */
  public final static String LXLightChannelsProperty = "chans"; // subchannel controls

  /*
   * Light channel part
   */
  public final static String LXLightChannelPartProperty = "chpt";

  /*
   * Light circuit
   */
  public final static String LXLightCircuitProperty = "cir";

  /*
   * Light dimmer
   */
  public final static String LXLightDimmerProperty = "dim";

  /*
   * Light use
   */
  public final static String LXLightUseProperty = "use";

  /*
   * Light group
   */
  public final static String LXLightGroupProperty = "grp";

  /**
   * light Gobo image key
   */
  public final static String LXLightGoboProperty = "gobo";

  /*
   * Light mark
   */
  public final static String LXLightMarkProperty = "mk";

  /*
   * Light note
   */
  public final static String LXLightNoteProperty = "note";

  /*
   * Light focus locations
   */
  public final static String LXLightFocusXProperty = "foc_x";
  /**
   * Focus height is stored under "foc_z"; the key name follows the z axis even though the constant
   * is called height.
   */
  public final static String LXLightFocusYProperty = "foc_y";
  public final static String LXLightFocusHeightProperty = "foc_z";

  /* Light Model data
   */
  public final static String LXLightModelDataProperty = "glr";

  /*
   * Light Beam Axis Keys
   */
  public final static String LXLightBeamAxisProperty = "foc_a";

  /*
   *  Item Light Beam (single Beam)
   *
   *  Beam width type (spot/flood, fixed or variable beam)
   */
  public final static String LXLightSpotFloodProperty = "vbeam";


  /* Variable Light Beam width property:
   *  0 - Beam is at maximum width (Flood/widest beam)
   * 100 - Beam is at minimum width (most narrow)
   */
  public final static String LXLightVariableBeamProperty = "vbm_per";


  /* Variable Light Iris width property:
   *  0 - Beam is at narrowest (Spot/narrowest beam)
   * 100 - Beam is at maximum width (most open)
   */
  public final static String LXLightIrisPercentProperty = "iris_per";

  /*
   * Variable Light Beam Peak Candelas key.
   */
  public final static String LXLightVariableCandelaProperty = "vcd";

  /*
   * Lamp Owner property
   */
  public final static String LXLightOwnerProperty = "owner";

  /* Lamp owner item ID property
   */
  public final static String LXLightID4OwnerProperty = "id4owner";

  /*
   * Lamp Device Parameters
   */
  public final static String LXLightDeviceParamsProperty = "dtable"; // Device parameter dictionary

  /*
   * Item Light 3D Location Offset
   */
  public final static String LXLight3DLocationOffsetXProperty = "adj_x";
  public final static String LXLight3DLocationOffsetYProperty = "adj_y";
  public final static String LXLight3DLocationOffsetZProperty = "adj_z";

  /*
   * Light Controllable Keys
   */
  public final static String LXLightPanProperty = "mpan";
  public final static String LXLightTiltProperty = "mtilt";
  public final static String LXLightFinePanProperty = "fpan";
  public final static String LXLightFineTiltProperty = "ftilt";

  /*
   * Light preview entries
   */
  public final static String LXLightIntensityProperty = "intensity"; // Intensity %

  /*
   * Color mix properties
   */
  public final static String LXLightMixHueProperty = "mixHue"; // HSI
  public final static String LXLightMixSaturationProperty = "mixSat"; // HSI
  public final static String LXLightMixRedProperty = "mixRd"; // RGB
  public final static String LXLightMixGreenProperty = "mixGn"; // RGB
  public final static String LXLightMixBlueProperty = "mixBl"; // RGB
  public final static String LXLightMixCyanProperty = "mixCy"; // CMY
  public final static String LXLightMixMagentaProperty = "mixMg"; // CMY
  public final static String LXLightMixYellowProperty = "mixYl"; // CMY
  public final static String LXLightMixAmberProperty = "mixAm";
  public final static String LXLightMixIndigoProperty = "mixIn";
  public final static String LXLightMixRedOrangeProperty = "mixRo";
  public final static String LXLightMixWhiteProperty = "mixWh";
  public final static String LXLightMixWarmWhiteProperty = "mixWW";
  public final static String LXLightMixCoolWhiteProperty = "mixCW";
  public final static String LXLightMixLimeProperty = "mixLm";

  /*
   * Position Layout Types
   */
  public final static String LXPositionLayoutProperty = "l_o"; // Layout Orientation. "s" (start - left or top), "e" (end - right or bottom). "c" (center)
  public final static String LXPositionLayoutOffsetProperty = "l_off"; // Layout Offset from orientation.
  public final static String LXPositionSpacingProperty = "space"; // Spacing between items.
  /**
   * These three strings are the stored form of the layout orientation, while the int
   * LXPositionLayoutType constants below are a separate encoding of the same three choices; the
   * two sets are not interchangeable, so a stored "s" must not be compared against 0.
   */
  public final static String LXPositionLayoutPropertySTART = "s"; // Start at left or top
  public final static String LXPositionLayoutPropertyEND = "e"; // Start at the right or bottom
  public final static String LXPositionLayoutPropertyCENTER = "c"; // Start at the center

  // Layout type values
  public static final int LXPositionLayoutTypeSTART = 0; // calclayout type start position
  public static final int LXPositionLayoutTypeEND = 1; // calclayout type end position
  public static final int LXPositionLayoutTypeCENTER = 2; // calclayout type center position

  /**
   * Point location property. Name property (unique name)
   */
  public final static String LXPositionNameProperty = "pname";

  /*
   * Point location property. Note (for operator)
   */
  public final static String LXPositionNoteProperty = "pnote";

  /*
   * Position height
   */
  public final static String LXPositionHeightProperty = "ht";

  /*
   * Map preview and other points
   */
  public final static String LXPositionMapPointsProperty = "map_pts";
  public final static String LXPositionMapStartXProperty = "map_st_x";
  public final static String LXPositionMapStartYProperty = "map_st_y";
  public final static String LXPositionMapStartZProperty = "map_st_z";

  public final static String LXPositionMapEndXProperty = "map_ed_x";
  public final static String LXPositionMapEndYProperty = "map_ed_y";
  public final static String LXPositionMapEndZProperty = "map_ed_z";

  // Keyframe
  /*
   * Default keyframe timecode
   */
  public static final String LXKeyFrameProperty = "frame"; // Keyframe timecode property

  // Symbol structures
  public static final String LXKeyTypeProperty = "name";
  public static final String LXKeyFullTypeNameProperty = "fname";
  public static final String LXSymbolIDkey = "sid";
  public static final String LXSymbolInventory = "have"; // have true or false

  /*
   * Symbol Lamp Keys
   */
  public static final String LXLampIDkey = "lamp";

  /*
   * Lamp CD keys (Candelas)
   */
  public static final String LXCandelaKey = "cd";
  public static final String LXCandelaWideKey = "cd_w";
  public static final String LXCandelaTightKey = "cd_t";

  /*
   * Lamp Field Angle Keys
   */
  // Field Angle (fixed lamp). Can be dimensions (x/y) or angle
  public static final String LXFieldAngleKey = "beam";
  // Field angle when beam angle is at widest angle
  public static final String LXFieldAngleWideKey = "bm_w";
  // Field angle when beam angle is at narrowest angle
  public static final String LXFieldAngleTightKey = "bm_t";

  // X dimension of Field Angle
  public static final String LXFieldAngleXKey = "bm_x";
  // Y dimension of Field Angle
  public static final String LXFieldAngleYKey = "bm_y";

  /*
   * Lamp Beam Angle Keys
   */
  // Beam Angle (variable lamp). Can be dimensions (x/y) or angle
  public static final String LXBeamAngleKey = "abm";
  // Beam angle when beam angle is at widest angle
  public static final String LXBeamAngleWideKey = "abm_w";
  // Beam angle when beam angle is at the tightest (narrowest)
  public static final String LXBeamAngleTightKey = "abm_t";

  /*
   * X dimension of Beam Angle
   */
  public static final String LXBeamAngleXKey = "abm_x";

  /*
   * Y dimension of Beam Angle
   */
  public static final String LXBeamAngleYKey = "abm_y";

  /*
   * Mix Type
   */
  public static final String LXMixTypeProperty = "mixtype";


  // Light Hang default Dictionary Fill Keys
  public final static String LXKeyDefaultDeviceParameters = "scroll";
  public final static String LXKeyAccessoryPlacement = "acc_loc";
  public final static String LXKeyDefault3DLocationOffsetXProperty = "d_adj_x";
  public final static String LXKeyDefault3DLocationOffsetYProperty = "d_adj_y";
  public final static String LXKeyDefault3DLocationOffsetZProperty = "d_adj_z";

  /*
   * Color mix type values
   */
  public static final String LXColorMixTypeCMY = "cmy"; // Mix type value is cmy
  public static final String LXColorMixTypeHSI = "hsi"; // Mix type value is HSI
  public static final String LXColorMixTypeRGB = "rgb"; // Mix type value is RGB
  public static final String LXColorMixTypeRGBA = "rgba"; // Mix type value is RGBA
  public static final String LXColorMixTypeRGBW = "rgbw"; // Mix type value is RGBW
  public static final String LXColorMixTypeRGBAW = "rgbaw"; // Mix type value is RGBAW
  public static final String LXColorMixTypeWWC = "wwc"; // Mix type value is Warm/cool white
  public static final String LXColorMixTypeCCW = "ccw"; // Mix type value is Color temp / Temperature
  public static final String LXColorMixTypeWWCWA = "wwcwa"; // Mix type value is Warm/cool white/amber
  public static final String LXColorMixType3LED = "3led"; // Mix type value is 3 LED
  public static final String LXColorMixType7LED = "7led"; // Mix type value is 7 LED (unspecified)
  public static final String LXColorMixType7LEDPlus = "7led+"; // Mix type value is 7 LED RGBA+WW+CW
  public static final String LXColorMixType7LED2 = "7led2"; // Mix type value is 7 LED RGBA+HI+LI
  public static final String LXColorMixTypeRGBAL = "rgbal"; // Mix type value is RGBA+Lime
  public static final String LXColorMixTypeRGBCLA = "rgbcla"; // Mix type value is RGB+CW+Lime+Amber
  public static final String LXColorMixTypeRGBL = "rgbl"; // Mix type value is RGB+Lime
  public static final String LXColorMixTypeRGBIL = "rgbil"; // Mix type value is RGB+Indigo+Lime
  public static final String LXColorMixTypeRGBAWV = "rgbawv"; // Mix type value is RGBAW+UV

  // Special report formats for light table.
  public final static String LXReportFieldColorAndFrame = "color+frame";
  public final static String LXReportFieldColorAndType = "color+type";
  public final static String LXReportFieldLightLocation = "pdist";
  public final static String LXReportFieldFocusPoint = "foc_pt";
  public final static String LXReportFieldBouncePoint = "bnc_pt";
  public final static String LXReportFieldAccessories = "accs";
  public final static String LXReportFieldPatch = "patch";

  // Subchannel Values
  //
  // Note: The Mix Type is used to determine how to interpret and fill Channel Subchannel values.
  public static final int LXSubchannelINTENSITY = 0; // Intensity control
  public static final int LXSubchannelFRAME = 1; // Frame pack control.
  public static final int LXSubchannelPAN = 2; // Pan control
  public static final int LXSubchannelTILT = 4; // Tilt control
  public static final int LXSubchannelIRIS = 6; // Iris control

  // Color subchannel assignments.
  public static final int LXColorSubchannelCIEX = 16; // if CIE color is used, use these values
  public static final int LXColorSubchannelCIEy = 17;
  public static final int LXColorSubchannelHue = 18; // HSI has hue and saturation
  public static final int LXColorSubchannelSaturation = 19;
  public static final int LXColorSubchannelCyan = 20; // CMY
  public static final int LXColorSubchannelMagenta = 21;
  public static final int LXColorSubchannelYellow = 22;
  /**
   * Red, green and blue are kept consecutive (23 to 25), as are cyan, magenta and yellow (20 to
   * 22), so each three-part mix occupies one contiguous run of numbers.
   */
  public static final int LXColorSubchannelRed = 23; // RGB
  public static final int LXColorSubchannelGreen = 24;
  public static final int LXColorSubchannelBlue = 25;
  public static final int LXColorSubchannelRedOrange = 26; // RedOrange
  public static final int LXColorSubchannelAmber = 27; // Amber
  public static final int LXColorSubchannelIndigo = 28; // Indigo
  public static final int LXColorSubchannelWhite = 29; // White (full spectrum)
  public static final int LXColorSubchannelWarmWhite = 30; // Warm White
  public static final int LXColorSubchannelCoolWhite = 31; // Cool White
  public static final int LXColorSubchannelLime = 32; // Lime
  /**
   * UV is the highest assigned number at 33; a new color subchannel should take 34 or above so
   * existing stored numbers keep their meaning.
   */
  public static final int LXColorSubchannelUV = 33; // UV
}
