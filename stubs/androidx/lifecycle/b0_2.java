// Stands in for androidx.lifecycle.MutableLiveData (R8 name b0_2): a value holder observers read.
package androidx.lifecycle;

public class b0_2 {
}
