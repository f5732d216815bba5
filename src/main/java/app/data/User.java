/*
 * Immutable value holding an id, token, name, avatar string and a time. Equality and hashing
 * compare all five fields. The constructor rejects null for the four strings, so UserQuery throws
 * when one of those stored columns holds NULL.
 */
package app.data;

import kotlin.jvm.internal.Intrinsics;

public final class User {
    public final String id;
    public final String token;
    public final String name;
    public final String avatar;
    public final long time;

    public User(String id, String token, String name, String avatar, long time) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(token, "token");
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(avatar, "avatar");
        this.id = id;
        this.token = token;
        this.name = name;
        this.avatar = avatar;
        this.time = time;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof User) {
                User user = (User) other;
                if (Intrinsics.areEqual(id, user.id) && Intrinsics.areEqual(token, user.token)
                        && Intrinsics.areEqual(name, user.name) && Intrinsics.areEqual(avatar, user.avatar)
                        && time == user.time) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String id = this.id;
        int result = (id != null ? id.hashCode() : 0) * 31;
        String token = this.token;
        result = (result + (token != null ? token.hashCode() : 0)) * 31;
        String name = this.name;
        result = (result + (name != null ? name.hashCode() : 0)) * 31;
        String avatar = this.avatar;
        result = (result + (avatar != null ? avatar.hashCode() : 0)) * 31;
        // Chains id, token, name and avatar with the multiply-by-31 step, then adds Long.hashCode
        // of time, which mixes its upper and lower 32 bits.
        return Long.hashCode(time) + result;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("User(id=").append(id).append(", token=").append(token).append(", name=")
                .append(name).append(", avatar=").append(avatar).append(", time=").append(time).append(")")
                .toString();
    }
}
