package unnamed;

import java.util.HashMap;

/**
 * Maps the ten case-sensitive alignment keywords to AspectAlignment values. An unknown keyword gets
 * null from get.
 */
public abstract class PreserveAspectRatioValues { public static final HashMap ALIGN_MODES = new HashMap(10); static { ALIGN_MODES.put("none", AspectAlignment.none); ALIGN_MODES.put("xMinYMin", AspectAlignment.xMinYMin); ALIGN_MODES.put("xMidYMin", AspectAlignment.xMidYMin); ALIGN_MODES.put("xMaxYMin", AspectAlignment.xMaxYMin); ALIGN_MODES.put("xMinYMid", AspectAlignment.xMinYMid); ALIGN_MODES.put("xMidYMid", AspectAlignment.xMidYMid); ALIGN_MODES.put("xMaxYMid", AspectAlignment.xMaxYMid); ALIGN_MODES.put("xMinYMax", AspectAlignment.xMinYMax); ALIGN_MODES.put("xMidYMax", AspectAlignment.xMidYMax); ALIGN_MODES.put("xMaxYMax", AspectAlignment.xMaxYMax); }
}
