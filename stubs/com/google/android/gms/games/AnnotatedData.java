package com.google.android.gms.games;

/** Stand-in for Play Games Services v2 (see PlayGames): the data that a load answers with. */
public class AnnotatedData<T> {

    private final T data;

    public AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
