package com.landaRen.support.db.sqlite;

/**
 * A query over the table of one entity class: order and limit.
 */
public class Selector {
    private final Class<?> entityType;
    private String orderBy;
    private boolean desc;
    private int limit = -1;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /**
     * Orders by the column, descending when desc is true.
     */
    public Selector orderBy(String column, boolean desc) {
        this.orderBy = column;
        this.desc = desc;
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /**
     * The ORDER BY / LIMIT tail of the select, empty when neither is set.
     */
    public String getTail() {
        StringBuilder sb = new StringBuilder();
        if (orderBy != null) {
            sb.append(" ORDER BY \"").append(orderBy.replace("\"", "\"\"")).append("\"").append(desc ? " DESC" : " ASC");
        }
        if (limit >= 0) {
            sb.append(" LIMIT ").append(limit);
        }
        return sb.toString();
    }
}
