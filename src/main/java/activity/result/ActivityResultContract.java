package activity.result;

import android.content.Context;
import android.content.Intent;

public abstract class ActivityResultContract {

    // Vytvori Intent, ktory spusti konkretnu Android aktivitu
    public abstract Intent createIntent(Context context, Object input);

    /**
     * Gets the result code and the returned intent of the finished activity; each subclass picks
     * its own return type.
     */
    public abstract Object parseResult(int resultCode, Intent intent);

    /**
     * Synchronna alternativa, ktora vracia vysledok priamo,
     * bez spustania externej aktivity; predvolene vracia null.
     */

    public SynchronousResult getSynchronousResult(Context context, Object input){
        // Null means no immediate result is available.
        return null;
    }

    /**
     * Wraps the value so that a null result can be told apart from having no synchronous result at
     * all.
     */
    public static final class SynchronousResult {

        // value uz je parsovana navratova hodnota
        private final Object value;

        public SynchronousResult(Object value) {
            this.value = value;
        }

        public final Object getValue(){
            return this.value;
        }
    }


}
