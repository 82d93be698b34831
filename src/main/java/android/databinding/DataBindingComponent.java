package android.databinding;

/**
 * Data binding's generated component interface. The app's layouts declare no binding adapters, so
 * it has no members.
 */
public interface DataBindingComponent {
}
