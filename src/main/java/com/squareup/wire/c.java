/*
 * Keeps extension and value pairs in one Object array: the first c slots hold the extensions in
 * sorted order and the next c slots hold their values in the same order, so the value at extension
 * index i is at b[c + i]. Lookup and set binary-search the first c slots, which needs mutually
 * comparable extensions. equals and hashCode walk both halves in order.
 */
package com.squareup.wire;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Maintains a collection of extension fields by extension.
 */
final class c<T extends ExtendableMessage<?>> {
	private static final int a = 1;
	private Object[] b;
	private int c;
	
	public <E> c(Extension<T, E> extension, E value) {
		b = new Object[1 * 2];
		b[0] = extension;
		b[1] = value;
		c = 1;
	}
	
	public c(c<T> fields) {
		// Cloning keeps later inserts into either copy separate; the extension and value objects
		// themselves are shared.
		b = fields.b.clone();
		c=fields.c;
	}
	
	public final int a() {
		return c;
	}
	
	@SuppressWarnings("unchecked")
	public final Extension<T, ?> a(int index) {
		if (index < 0 || index >= c) {
			throw new IndexOutOfBoundsException(String.valueOf(index));
		}
		return (Extension<T, ?>) b[index];
	}
	
	public final Object b(int index) {
		if (index < 0 || index >= c) {
			throw new IndexOutOfBoundsException(String.valueOf(index));
		}
		return b[c + index];
	}
	
	public final List<Extension<T, ?>> b() {
		List<Extension<T, ?>> extensions = new ArrayList<Extension<T, ?>>(c);
		for (int i=0;i<c;++i) {
			extensions.add((Extension<T, ?>)b[i]);
		}
		return Collections.unmodifiableList(extensions);
	}
	
	@SuppressWarnings("unchecked")
	public final <E> E a(Extension<T, E> extension) {
		int index = Arrays.binarySearch(b, 0, c, extension);
		return index < 0 ? null : (E) b[index + c];
	}
	
	@SuppressWarnings("unchecked")
	public final <E> void a(Extension<T, E> extension, E value) {
		final int index = Arrays.binarySearch(b, 0, c, extension);
		if (index >= 0) {
            b[index + c] = value;
        } else {
            // On a miss binarySearch returns -(insertion point) - 1, so -(index + 1) recovers the
            // insertion point.
            a(extension, value, -(index + 1));
        }
	}

    private <E> void a(Extension<T, E> extension, E value, final int insertAt) {
        Object[] newArray = b;
        // Full when the array cannot take one more pair; it then doubles, and only keys before
        // insertAt are copied here because the arraycopy calls below move the rest.
        if (b.length < (c + 1) * 2) {
            newArray = new Object[b.length * 2];
            // Copy existing values to insertion point.
            System.arraycopy(b, 0, newArray, 0, insertAt);
        }

        if (insertAt < c) {
            // Copy values and add one to insertion point.
            System.arraycopy(b, c + insertAt, newArray, c + insertAt + 2, c - insertAt);
            // Moves keys from insertAt on, and values before insertAt, right by one. Example: c =
            // 2, [E0, E1, V0, V1], insertAt 1 gives [E0, _, E1, V0, _, V1], then the new extension
            // and value fill slots 1 and 4.
            System.arraycopy(b, insertAt, newArray, insertAt + 1, c);
        } else {
            System.arraycopy(b, c, newArray, c + 1, c);
        }

        c += 1;
        b = newArray;
        b[insertAt] = extension;
        b[c + insertAt] = value;
    }
	
	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof c<?>)) {
			return false;
		}
		c<?> that = (c<?>) o;
		if (c!=that.c){
			return false;
		}
		for (int i=0;i<c*2;++i) {
			if (!b[i].equals(that.b[i])) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public final int hashCode() {
		int result = 0;
		for (int i=0;i<c*2;++i) {
			result=result*37+b[i].hashCode();
		}
		return result;
	}
	
	@Override
	public final String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("{");
		String separator="";
		for (int i=0;i<c;++i) {
			stringBuilder.append(separator);
			stringBuilder.append(((Extension<?, ?>)b[i]).getTag());
			stringBuilder.append("=");
			stringBuilder.append(b[c+i]);
			separator=", ";
		}
		return stringBuilder.append("}").toString();
	}
}
