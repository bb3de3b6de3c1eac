package app.receipt;

public class ReflectiveModel {
    /**
     * Shared formatter used by toString for every subclass.
     */
    public static final h5.f_2 REFLECTION_STYLE = new h5.f_2();

    @Override
    public String toString() {
        return REFLECTION_STYLE.t(this);
    }
}
