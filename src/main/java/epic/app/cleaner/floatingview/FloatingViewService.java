package epic.app.cleaner.floatingview;

/**
 * Names the extra that marks a screen as opened from the floating button; such a screen closes
 * without returning to MainActivity.
 */
public class FloatingViewService {
    public static final String INTENT_FLOATING = "intent_floating";
}
