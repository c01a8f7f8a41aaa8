/*
 * Immutable value describing a store browse query: category id, topic id, sort order, search text
 * and category name. A mask constructor substitutes defaults for the fields whose bits are set.
 * copy replaces sort and query while keeping the other fields. equals, hashCode and toString use
 * all five fields.
 */
package unnamed;

public final class StoreBrowseFilter {
    public final long categoryId;
    public final String category;
    public final String query;
    public final String sort;
    public final long topicId;

    public StoreBrowseFilter(long categoryId, long topicId, String sort, String query, String category) {
        // Each getClass() call is a null check: a null sort, query or category throws
        // NullPointerException here.
        sort.getClass();
        query.getClass();
        category.getClass();
        this.categoryId = categoryId;
        this.topicId = topicId;
        this.sort = sort;
        this.query = query;
        this.category = category;
    }

    public StoreBrowseFilter(long categoryId, long topicId, String sort, String query, String category, int mask) {
        // Bits 1, 2, 4, 8 and 16 replace categoryId, topicId, sort, query and category with 0, 0,
        // "new", "" and "". For example, mask 5 gives categoryId 0 and sort "new" but keeps the
        // passed topicId, query and category.
        this((mask & 1) != 0 ? 0L : categoryId, (mask & 2) != 0 ? 0L : topicId, (mask & 4) != 0 ? "new" : sort, (mask & 8) != 0 ? "" : query, (mask & 16) != 0 ? "" : category);
    }

    public static StoreBrowseFilter copy(StoreBrowseFilter filter, String sort, String query, int mask) {
        long categoryId = filter.categoryId;
        long topicId = filter.topicId;
        // Here a set bit keeps the old value instead. Mask 4 keeps filter.sort, mask 8 keeps
        // filter.query, and mask 0 uses both new values. Ids and category are always copied from
        // filter.
        String sort2 = (mask & 4) != 0 ? filter.sort : sort;
        String query2 = (mask & 8) != 0 ? filter.query : query;
        String category2 = filter.category;
        filter.getClass();
        sort2.getClass();
        query2.getClass();
        category2.getClass();
        return new StoreBrowseFilter(categoryId, topicId, sort2, query2, category2);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StoreBrowseFilter)) {
            return false;
        }
        StoreBrowseFilter storeBrowseFilter = (StoreBrowseFilter) obj;
        if (this.categoryId != storeBrowseFilter.categoryId || this.topicId != storeBrowseFilter.topicId || !EqualityUtils.areEqual(this.sort, storeBrowseFilter.sort) || !EqualityUtils.areEqual(this.query, storeBrowseFilter.query) || !EqualityUtils.areEqual(this.category, storeBrowseFilter.category)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines categoryId and then topicId with multiplier 31, folds sort and query through
        // hashWith, and adds category's hash last without a further multiply.
        int result = Long.hashCode(this.categoryId) * 31;
        int result1 = (Long.hashCode(this.topicId) + result) * 31;
        int result2 = SharedHelpers.hashWith(this.sort, result1, 31);
        int result3 = SharedHelpers.hashWith(this.query, result2, 31);
        return this.category.hashCode() + result3;
    }

    @Override
    public final String toString() {
        return "StoreBrowseFilter(categoryId=" + this.categoryId + ", topicId=" + this.topicId + ", sort=" + this.sort + ", query=" + this.query + ", category=" + this.category + ")";
    }
}
