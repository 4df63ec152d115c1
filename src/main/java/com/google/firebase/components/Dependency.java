package com.google.firebase.components;

/**
 * Defines a dependency.
 *
 * <p>Dependency tells what type of object a {@link Component} depends on.
 */
public final class Dependency {

    final Class<?> anInterface;
    final int required;
    private final int direct;

    /**
     * Every dependency built here is required (1) and direct (0), so isDirect always returns true.
     */
    private Dependency(Class<?> anInterface) {
        this.anInterface = com.google.android.gms.common.internal.s.a(anInterface, "Null dependency anInterface.");
        this.required = 1;
        this.direct = 0;
    }

    /**
     * Creates a required dependency. Components cannot be created if they are missing a required
     * dependency.
     */
    public static Dependency of(Class<?> anInterface) {
        return new Dependency(anInterface);
    }

    /**
     * Returns true if this dependency is direct.
     */
    public final boolean isDirect() {
        return direct == 0;
    }


    @Override
    public final boolean equals(Object o) {
        if (o instanceof Dependency) {
            Dependency other = (Dependency) o;
            // Interfaces are compared by class identity, so two Dependency.of(Foo.class) values
            // are equal.
            return this.anInterface == other.anInterface
                    && this.required == other.required
                    && this.direct == other.direct;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes each field with the multiplier 1000003, so equal dependencies give equal hashes.
        return ((((this.anInterface.hashCode() ^ 1000003) * 1000003) ^ this.required) * 1000003)
                ^ this.direct;
    }

    @Override
    public final String toString() {
        return "Dependency{"
                + "anInterface="
                + this.anInterface
                + ", required="
                + (this.required == 1)
                + ", direct="
                + (this.direct == 0)
                + "}";
    }
}
