package unnamed;

import java.util.HashMap;

/**
 * Maps the ten case-sensitive alignment keywords to AspectAlign values. An unknown keyword gets
 * null from get.
 */
public abstract class PreserveAspectRatioValues { public static final HashMap ALIGN_MODES = new HashMap(10); static { ALIGN_MODES.put("none", AspectAlign.none); ALIGN_MODES.put("xMinYMin", AspectAlign.xMinYMin); ALIGN_MODES.put("xMidYMin", AspectAlign.xMidYMin); ALIGN_MODES.put("xMaxYMin", AspectAlign.xMaxYMin); ALIGN_MODES.put("xMinYMid", AspectAlign.xMinYMid); ALIGN_MODES.put("xMidYMid", AspectAlign.xMidYMid); ALIGN_MODES.put("xMaxYMid", AspectAlign.xMaxYMid); ALIGN_MODES.put("xMinYMax", AspectAlign.xMinYMax); ALIGN_MODES.put("xMidYMax", AspectAlign.xMidYMax); ALIGN_MODES.put("xMaxYMax", AspectAlign.xMaxYMax); }
}
