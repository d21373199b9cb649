package com.zalnovia.pennote.model;

import java.io.Serializable;

/**
 * Base for model objects that are told apart by their identifier.
 *
 * Two entities are equal when they are of the same class and have equal ids. An entity whose id
 * is still null equals only itself, so objects not yet stored are never mixed up.
 *
 * @param <T> type of the identifier.
 */
public abstract class Entity<T> implements Identifiable<T>, Serializable {

    private T id;

    protected Entity() {
    }

    protected Entity(T id) {
        this.id = id;
    }

    @Override
    public T getId() {
        return id;
    }

    @Override
    public void setId(T id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Entity<?> other = (Entity<?>) o;
        return id != null && id.equals(other.id);
    }

    /**
     * Changes when the id is set, so an entity must not be used as a hash key before it has one.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : super.hashCode();
    }

    @Override
    public String toString() {
        return "Entity{id=" + id + '}';
    }

}
