/*
 * Immutable value type for a store category, with equals, hashCode and toString over all four
 * fields.
 */
package unnamed;

public final class StoreCategory {

    public final long id;
    public final String filterName;
    public final String name;
    public final long parentId;

    public StoreCategory(long id, String name, long parentId, String filterName) {
        // getClass() throws NullPointerException on null, so name and filterName are never null.
        name.getClass();
        filterName.getClass();
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.filterName = filterName;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StoreCategory)) {
            return false;
        }
        StoreCategory c = (StoreCategory) other;
        if (this.id != c.id) {
            return false;
        }
        if (!NullChecks.areEqual(this.name, c.name)) {
            return false;
        }
        if (this.parentId != c.parentId) {
            return false;
        }
        return NullChecks.areEqual(this.filterName, c.filterName);
    }

    @Override
    public final int hashCode() {
        // Folds id, name, parentId and filterName in that order with multiplier 31; equals uses
        // the same four fields, so equal categories hash alike.
        return this.filterName.hashCode() + ((Long.hashCode(this.parentId) + HashCombiner.combine(this.name, Long.hashCode(this.id) * 31, 31)) * 31);
    }

    @Override
    public final String toString() {
        long id = this.id;
        String name = this.name;
        long parentId = this.parentId;
        String filterName = this.filterName;
        return "StoreCategory(id=" + id + ", name=" + name + ", parentId=" + parentId + ", filterName=" + filterName + ")";
    }
}
