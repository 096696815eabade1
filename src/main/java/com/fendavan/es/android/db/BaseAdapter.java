package com.fendavan.es.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.fendavan.es.common.db.IDataBaseUpdate;
import com.fendavan.es.common.db.model.IAdapter;
import com.fendavan.es.common.db.model.IColumn;
import com.fendavan.es.common.db.model.ITable;
import com.fendavan.es.common.db.query.ICriterion;
import com.fendavan.es.common.db.query.IInnerJoin;
import com.fendavan.es.common.db.query.IQueryField;
import com.fendavan.es.common.db.query.OrderBy;
import com.fendavan.es.common.db.query.Query;
import com.fendavan.es.common.db.query.QueryCriterias;
import com.fendavan.es.common.db.query.QueryFields;
import com.fendavan.es.common.db.query.QueryLimit;
import com.fendavan.es.common.db.query.QueryValues;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Base for table adapters. Subclasses supply the columns, the table and openDataBase(). Most
 * methods open a database and close it before returning. The execute and get methods instead hand
 * the open database to the QueryResult. Overloads that take an SQLiteDatabase never close it.
 */
public abstract class BaseAdapter implements IAdapter{
    /** comma string */
    protected static final String            STRING_COMA              = ","; //$NON-NLS-1$
    /** string sum */
    protected static final String            STRING_SUM               = "SUM"; //$NON-NLS-1$
    /** open par string */
    protected static final String            STRING_OPEN_PAR          = "("; //$NON-NLS-1$
    /** close par string */
    protected static final String            STRING_CLOSE_PAR         = ")"; //$NON-NLS-1$
    /** quote string*/
    protected static final String            STRING_QUOTE             = "'"; //$NON-NLS-1$
    /** percent string */
    protected static final String            STRING_PERCENT           = "%"; //$NON-NLS-1$
    /** space string */
    protected static final String            STRING_SPACE             = " "; //$NON-NLS-1$
    /** empty string */
    protected static final String            EMPTY_STRING             = ""; //$NON-NLS-1$
    /** where string */
    protected static final String            SQL_WHERE                = " WHERE "; //$NON-NLS-1$
    /** alias for id */
    public static final String               ALIAS_ID                 = "_id"; //$NON-NLS-1$
    /** sql inner join string */
    protected static final String            SQL_INNER_JOIN           = " INNER JOIN "; //$NON-NLS-1$
    /** oder by */
    protected static final String            STRING_ORDER_BY          = " ORDER BY "; //$NON-NLS-1$
    /** string group by */
    protected static final String            STRING_GROUP_BY          = " GROUP BY "; //$NON-NLS-1$
    /** and string */
    protected static final String            SQL_AND                  = " AND "; //$NON-NLS-1$
    /** on string */
    protected static final String            SQL_ON                   = " ON "; //$NON-NLS-1$
    /** equals string */
    protected static final String            SQL_EQUALS               = " = "; //$NON-NLS-1$
    /** like string */
    protected static final String            SQL_LIKE                 = " LIKE "; //$NON-NLS-1$
    /** equals string */
    protected static final String            SQL_EQUALS_QUOTE         = " = '"; //$NON-NLS-1$
    /** not equals string */
    protected static final String            SQL_NOT_EQUALS           = " != "; //$NON-NLS-1$
    /** not equals string */
    protected static final String            SQL_NOT_EQUALS_QUOTE     = " != '"; //$NON-NLS-1$
    /** sql count request part */
    protected static final String            SQL_COUNT_ALIAS          = "COUNT"; //$NON-NLS-1$
    /** sql sum request part */
    protected static final String            SQL_SUM_ALIAS            = "SUM"; //$NON-NLS-1$
    /** sql max request part */
    protected static final String            SQL_MAX_ALIAS            = "MAX"; //$NON-NLS-1$
    /** sql length request part */
    protected static final String            SQL_LENGTH               = "LENGTH"; //$NON-NLS-1$
    /** sql select */
    protected static final String            SQL_SELECT               = "SELECT "; //$NON-NLS-1$
    /** sql from */
    protected static final String            SQL_FROM                 = " FROM "; //$NON-NLS-1$
    /** sql in */
    protected static final String            SQL_IN                   = " IN "; //$NON-NLS-1$
    /** sql select/distinct */
    protected static final String            SQL_SELECT_DISTINCT      = "SELECT DISTINCT "; //$NON-NLS-1$

    /** sql select/sum */
    protected static final String            SQL_SELECT_SUM           = "SELECT SUM("; //$NON-NLS-1$

    /** sql select/* */
    protected static final String            SQL_SELECT_ALL_FROM      = "SELECT * FROM "; //$NON-NLS-1$

    /** key word for "as" operator */
    protected static final String            SQL_AS                   = " AS "; //$NON-NLS-1$

    /** sql select/count */
    protected static final String            SQL_SELECT_COUNT         = "SELECT COUNT(*) "; //$NON-NLS-1$

    /** sql select/max */
    protected static final String            SQL_SELECT_MAX           = "SELECT MAX "; //$NON-NLS-1$

    /** sql create table if not exists */
    protected static final String            CREATE_TABLE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS "; //$NON-NLS-1$

    /** sql cast */
    protected static final String            SQL_CAST                       = "CAST";

    /** sql cast integer */
    protected static final String            SQL_CAST_INTEGER       = " as integer";

    /**
     * Get the different table fields
     * 
     * @return IColumn[] the fields that corresponds to the table
     */
    @Override
    public abstract IColumn[] getColumns();

    /**
     * Get the database table that this DAO manages
     * 
     * @return the database table that this DAO manages
     */
    @Override
    public abstract ITable getTable();

    /**
     * {@inheritDoc}
     */
    public IColumn[] getDonwloadColumns() {
        // The default downloads every column. Subclasses may return a subset.
        return getColumns();
    }

    /**
     * {@inheritDoc}
     */
    public String[] getColumnsAsString() {
        // retrieve all columns
        IColumn[] columns = getDonwloadColumns();
        // create temporary container
        ArrayList<String> temp = new ArrayList<String>();
        // create table representation
        for (int i = 0; i < columns.length; i++) {
            temp.add(columns[i].getName());
        }

        // convert to keep compatibility
        String[] tab = new String[temp.size()];
        return temp.toArray(tab);
    }

    /**
     * {@inheritDoc}
     */
    public String getColumnsAsStringComaSeparated() {
        // retrieve all columns
        IColumn[] columns = getColumns();
        StringBuffer result = new StringBuffer();

        // create table representation
        for (int i = 0; i < columns.length; i++) {
            result.append(columns[i].getName());
            result.append(STRING_COMA);
        }

        // convert to keep compatibility
        String s = result.toString();

        // if the string is ending by a coma
        if (s.endsWith(STRING_COMA)) {
            s = s.substring(0, s.length() - 1);
        }

        return s;
    }

    /**
     * Get all objects
     * 
     * @return QueryResult a valid result with all fields
     * @param criteria the conditions to filter this query
     * @param limit the limit on the resulting rows
     */
    protected QueryResult get(QueryCriterias criteria, QueryLimit limit) {
        return get(getAllFields(), criteria, null, limit);
    }
    /**
     * Get all objects
     * 
     * @return QueryResult a valid result with all fields
     */
    protected QueryResult get() {
        return get(getAllFields(), null, null, null);
    }

    /**
     * Get all objects
     * 
     * @return QueryResult a valid result with all fields
     * @param criteria the conditions to filter this query
     */
    protected QueryResult get(QueryCriterias criteria) {
        return get(getAllFields(), criteria, null, null);
    }

    /**
     * Get all objects
     * 
     * @return QueryResult a valid result with all fields
     * @param criteria the conditions to filter this query
     * @param orderBy the conditions to order this query
     */
    protected QueryResult get(QueryCriterias criteria, OrderBy orderBy) {
        return get(getAllFields(), criteria, orderBy, null);
    }

    /**
     * Get all objects
     * 
     * @return QueryResult a valid result with all fields
     * @param criteria the conditions to filter this query
     * @param orderBy the conditions to order this query
     * @param limit the limit on the resulting rows
     */
    protected QueryResult get(QueryCriterias criteria, OrderBy orderBy, QueryLimit limit) {
        return get(getAllFields(), criteria, orderBy, limit);
    }

    /**
     * Execute a full query
     * 
     * @param query the query to execute
     * @return the result of the query
     */
    protected QueryResult execute(Query query) {
		SQLiteDatabase myDB = openDataBase();
		// The database stays open here. The QueryResult owns both the cursor and the database, and
		// the caller must release them with closeResources() once the cursor has been read.
		return new QueryResult(myDB.rawQuery(convertQuery(query), null), myDB);
    }
    
    protected QueryResult execute(String sql) {
		SQLiteDatabase myDB = openDataBase();
		return new QueryResult(myDB.rawQuery(sql, null), myDB);
    }

	protected void executeSQL(String sql) {
		SQLiteDatabase myDB = openDataBase();
		try {
			myDB.execSQL(sql);
        } finally {
            if(myDB != null) {
    			myDB.close();
            }
        }
	}
    
	private String convertQuery(Query query) {
		return convertQuery(query, SQL_SELECT);
	}

	private String convertQuery(Query query, String select) {
		StringBuilder sqlQuery = new StringBuilder();
		sqlQuery.append(select);
		Enumeration<IQueryField> fieldIt = query.getQueryFields().getFields();
		int i = 1;
		int nbField = query.getQueryFields().countFields();
		while (fieldIt.hasMoreElements()) {
			IQueryField iQueryField = fieldIt.nextElement();
			sqlQuery.append(iQueryField.getFieldName());
			if (iQueryField.hasAnAlias()) {
				sqlQuery.append(SQL_AS).append(iQueryField.getFieldAlias());
			}
			// A comma goes only between fields. This relies on countFields() matching the number
			// of enumerated elements. For example, fields a, b (alias x) and c give "a,b AS x,c".
			if (i < nbField) {
				sqlQuery.append(STRING_COMA);
			}
			i++;
		}
		sqlQuery.append(SQL_FROM).append(query.getFromTable().getName());
		Enumeration<IInnerJoin> joins = query.getInnerJoins();
		while (joins.hasMoreElements()) {
			IInnerJoin join = joins.nextElement();
			// Each join reads " INNER JOIN t2 ON t1.col = t2.col", using the prefixed column names
			// so that identical names in both tables stay distinct.
			String sqlInnerJoin = SQL_INNER_JOIN + join.getTable().getName() + SQL_ON
			        + join.getLeftAttribute().getPrefixedColumnName() + SQL_EQUALS
			        + join.getRightAttribute().getPrefixedColumnName();

            sqlQuery.append(sqlInnerJoin);
        }

		// WHERE, ORDER BY and LIMIT are appended in the order SQL grammar requires. Each builder
		// returns "" when its part is absent, and a non-empty part brings its own leading space.
		sqlQuery.append(buildWHERECondition(query.getQueryCriterias()));
		sqlQuery.append(buildORDERBYCondition(query.getOrderBys()));
		sqlQuery.append(buildLIMITCondition(query.getLimit()));

		return sqlQuery.toString();
	}

    /**
     * Get all field of this table
     * 
     * @param fields the list of fields to request
     * @param criteria the conditions to filter this query
     * @return QueryResult a valid result with all fields
     */
    protected QueryResult get(QueryFields fields, QueryCriterias criteria) {
        return get(fields, criteria, null, null);
    }

    /**
     * Get all field of this table
     * 
     * @param fields the list of fields to request
     * @param criteria the conditions to filter this query
     * @param limit the limit on the resulting rows
     * @return QueryResult a valid result with all fields
     */
    protected QueryResult get(QueryFields fields, QueryCriterias criteria, QueryLimit limit) {
        return get(fields, criteria, null, limit);
    }

    /**
     * Get all field of this table
     * 
     * @param fields the list of fields to request
     * @param criteria the conditions to filter this query
     * @param orderBy the conditions to order this query
     * @return QueryResult a valid result with all fields
     */
    protected QueryResult get(QueryFields fields, QueryCriterias criteria, OrderBy orderBy) {
        return get(fields, criteria, orderBy, null);
    }

    /**
     * Get all field of this table
     * 
     * @param fields the list of fields to request
     * @param criteria the conditions to filter this query
     * @param orderBy the conditions to order this query
     * @param limit the limit on the resulting rows
     * @return QueryResult a valid result with all fields
     */
    protected QueryResult get(QueryFields fields, QueryCriterias criteria, OrderBy orderBy, QueryLimit limit) {
        // With no fields the statement would read "SELECT  FROM table", which SQLite rejects, so
        // this fails early with a RuntimeException before any database is opened.
        if (fields == null || fields.countFields() == 0) {
            throw new RuntimeException("Cannot make a request based on empty fields");
        }

        SQLiteDatabase myDB = openDataBase();

        String fieldList = buildFieldList(fields);

        String tableName = getTable().getName();

        String whereCondition = buildWHERECondition(criteria);

        // build order by
        String orderByCondition = buildORDERBYCondition(orderBy);

        // build limit
        String limitCondition = buildLIMITCondition(limit);

        // The open database goes into the QueryResult with the cursor, so the caller closes it
        // through the result.
        return new QueryResult(myDB.rawQuery(SQL_SELECT + fieldList + SQL_FROM + tableName + whereCondition
                        + orderByCondition + limitCondition, null), myDB);
    }

    /**
     * Delete all instances of this object matching the given condition
     * 
     * @param criteria
     * @return the count of deleted instances
     */
    protected long delete(QueryCriterias criteria) {
    	SQLiteDatabase myDB = openDataBase();
    	try {
    		// SQLiteDatabase.delete adds its own WHERE, so the clause is built without it. A null
    		// or contentless criteria gives an empty clause, and every row of the table is
    		// deleted. cleanTable() uses this path.
    		return myDB.delete(getTable().getName(),
    				buildWHERECondition(criteria, false),
    				null);
    	} finally {
    		if (myDB != null) {
    			myDB.close();
    		}
    	}
    }

	/**
	 * Uses the caller's database and leaves it open, so several statements can share one
	 * connection.
	 */
	protected long delete(QueryCriterias criteria, SQLiteDatabase myDB) {
		return myDB.delete(getTable().getName(),
				buildWHERECondition(criteria, false), null);
	}
    
    

    /**
     * Update a set of value in the table
     * 
     * @param values values to set
     * @param criterias the condition to use to update
     * @return int the number of updated rows
     */
    protected long update(QueryValues values, QueryCriterias criterias) {
    	// Returns before opening the database, because SQLiteDatabase.update rejects empty
    	// ContentValues.
    	if (values == null || values.size() == 0) {
			return 0;
		}
    	
    	SQLiteDatabase myDB = openDataBase();
        try {
            // Any exception here ends in the 0 below, so 0 means either that no row matched or
            // that the update failed.
            return myDB.update(getTable().getName(), convertValues(values.getQueryValues()),
                    buildWHERECondition(criterias, false), null);
        } catch (Exception rowsAffected) {
            // the update failed, nothing was updated
        } finally {
            if(myDB != null) {
                myDB.close();
            }
        }

        // if we reached this step the update was not performed
        return 0;
    }
    
	/**
	 * Same contract as update(values, criterias), but on the caller's database, which stays open.
	 */
	protected long update(QueryValues values, QueryCriterias criterias, SQLiteDatabase aMyDB) {
		if (values == null || values.size() == 0) {
			return 0;
		}

		try {
			return aMyDB.update(getTable().getName(), convertValues(values.getQueryValues()),
			        buildWHERECondition(criterias, false), null);
		} catch (Exception rowsAffected) {
			return 0;
		}
	}

    /**
     * Insert new data in DB
     * 
     * @param values values to set
     * @return the row id of the inserted row, 0 on failure
     */
    protected long insert(QueryValues values) {
    	SQLiteDatabase myDB = openDataBase();
    	try {
    		// insertOrThrow is used so that a failure is thrown and turned into the 0 returned
    		// below, rather than the -1 that insert() would give.
    		return myDB.insertOrThrow(getTable().getName(), null,
    				convertValues(values.getQueryValues()));
    	} catch(Throwable t) {
    		t.printStackTrace();
    	} finally {
    		if (myDB != null) {
    			myDB.close();
    		}
    	}
    	
    	return 0;
    }
    
	/**
	 * Runs on the caller's database, which is not closed here. A failure is printed and gives 0.
	 */
	protected long insert(QueryValues values, SQLiteDatabase aMyDB) {
		try {
			return aMyDB.insertOrThrow(getTable().getName(), null, convertValues(values.getQueryValues()));
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return 0;
	}

    /**
     * Transform the contained values in content value
     * 
     * @param values the values to store as database ready data
     * @return ContentValues the converter values
     */
    private ContentValues convertValues(Hashtable<IColumn, String> values) {
        // create content values
        ContentValues cv = new ContentValues(values.size());

        Enumeration<IColumn> keyEnum = values.keys();

        // put key/value in the content value
        while (keyEnum.hasMoreElements()) {
            IColumn key = keyEnum.nextElement();
            // Every value is stored as a String. The column's affinity in SQLite decides the
            // stored type. Hashtable order is arbitrary, which does not matter because each value
            // is keyed by column name.
            cv.put(key.getName(), values.get(key));
        }

        return cv;
    }

    /**
     * Build the complete WHERE condition (with WHERE)
     * 
     * @param criteria the criteria collector
     * @return the WHERE clause
     */
    protected String buildWHERECondition(QueryCriterias criteria) {
        return buildWHERECondition(criteria, true);
    }

    /**
     * Build the complete WHERE condition (optionally with WHERE)
     * 
     * @param criteria the criteria collector
     * @param includingWhere append where or not
     * @return the WHERE clause
     */
    protected String buildWHERECondition(QueryCriterias criteria, boolean includingWhere) {
        // Null criteria, or criteria without content, yield an empty string, so callers can append
        // the result unconditionally.
        String res = EMPTY_STRING;

        // check if criterias is not null
        if (criteria != null && criteria.hasContent()) {
            StringBuilder condition = new StringBuilder();

            // Pass false for Android helpers such as delete and update, which add the WHERE
            // keyword themselves.
            if (includingWhere) {
                // append the where
                condition.append(SQL_WHERE);
            }

            Iterator<ICriterion> it = criteria.getCriterions().iterator();
            // append the SQL of each criterion
            while (it.hasNext()) {
                ICriterion c = it.next();
                // Criteria are concatenated with nothing between them. Spacing and any AND/OR
                // connectors have to come from each criterion's own SQL.
                condition.append(c.getSQL());
            }

            res = condition.toString();
        }

        return res;
    }

    /**
     * Build the complete ORDERBY condition ( with ORDER BY)
     * 
     * @param criteria the order by collector
     * @return the ORDERBY clause
     */
    protected String buildORDERBYCondition(OrderBy criteria) {
        String res = EMPTY_STRING;
        if (criteria != null && criteria.hasContent()) {
            // Both hasContent() and a non-zero count are needed before any " ORDER BY " is
            // emitted. A comma goes only between entries. For example, two criteria give " ORDER
            // BY a ASC,b DESC" when that is what their SQL returns.
            int inbCriterion = criteria.countOrderedFields();

            if (inbCriterion != 0) {
                Enumeration<ICriterion> criterionIt = criteria.getCriterions();
                int i = 1;

                StringBuilder condition = new StringBuilder();
                condition.append(STRING_ORDER_BY);

                while (criterionIt.hasMoreElements()) {
                    ICriterion c = criterionIt.nextElement();

                    condition.append(c.getSQL());

                    if (i < inbCriterion) {
                        condition.append(STRING_COMA);
                    }
                    
                    i++;
                }

                // set as a result
                res = condition.toString();
            }
        }

        return res;
    }

    /**
     * Build the complete LIMIT condition ( with LIMIT)
     * 
     * @param criteria the limit
     * @return the LIMIT clause
     */
    protected String buildLIMITCondition(QueryLimit criteria) {
        // Leading space so it can follow any clause. For example, a row limit of 10 gives " LIMIT
        // 10". Null gives no limit.
        return criteria == null ? EMPTY_STRING : " LIMIT " + criteria.getRowLimit();
    }

    /**
     * Build a list of fields based on the QueryFields
     * 
     * @param fields the list of fields to include in the field list
     * @return the built list of fields
     */
    protected String buildFieldList(QueryFields fields) {
        // Null fields give an empty list. Aliased fields are rendered as "name AS alias", and
        // commas go only between fields.
        String fieldList = EMPTY_STRING;
        if (fields != null) {
            StringBuilder field = new StringBuilder();
            Enumeration<IQueryField> fieldIt = fields.getFields();
            int i = 1;
            int nbField = fields.countFields();
            while (fieldIt.hasMoreElements()) {
                IQueryField iQueryField = fieldIt.nextElement();
                field.append(iQueryField.getFieldName());
                if (iQueryField.hasAnAlias()) {
                    field.append(SQL_AS).append(iQueryField.getFieldAlias());
                }
                if (i < nbField) {
                    field.append(STRING_COMA);
                }
                i++;
            }
            fieldList = field.toString();

        }


        return fieldList;
    }

// ************************ simple statements ************************

    /**
     * Select the max value of a column
     * 
     * @param fieldName the column to calculate
     * @return int 0 if no row, max value otherwise
     */
    protected int selectMax(IColumn fieldName) {
        // Builds "SELECT MAX (col)  AS MAX  FROM table". The extra spaces are harmless, and the
        // result is read back through the MAX alias.
        StringBuilder strb = new StringBuilder();

        strb.append(SQL_SELECT_MAX);
        strb.append(STRING_OPEN_PAR);
        strb.append(fieldName.getName());
        strb.append(STRING_CLOSE_PAR);
        strb.append(STRING_SPACE);
        strb.append(SQL_AS);
        strb.append(SQL_MAX_ALIAS);
        strb.append(STRING_SPACE);
        strb.append(SQL_FROM);
        strb.append(getTable().getName());

        SQLiteDatabase myDB = openDataBase();
        Cursor c = null;

        // perform query
        try {
            c = myDB.rawQuery(strb.toString(), null);

            if (!c.moveToFirst()) {
                return 0;
            }

            // getColumnIndexOrThrow throws if the alias column is missing, instead of reading a
            // wrong index.
            return c.getInt(c.getColumnIndexOrThrow(SQL_MAX_ALIAS));

        } finally {
            if(myDB != null) {
                myDB.close();
            }
            if(c != null) {
                c.close();
            }
        }
    }

    /**
     * Select the max length of the values of a column
     * 
     * @param fieldName the column to calculate
     * @return int 0 if no row, max length otherwise
     */
    protected int selectMaxLength(IColumn fieldName) {
        // Builds "SELECT MAX (LENGTH(col))  AS MAX   FROM table". LENGTH counts characters for
        // text values.
        StringBuilder strb = new StringBuilder();

        strb.append(SQL_SELECT_MAX);
        strb.append(STRING_OPEN_PAR);
        strb.append(SQL_LENGTH);
        strb.append(STRING_OPEN_PAR);
        strb.append(fieldName.getName());
        strb.append(STRING_CLOSE_PAR);
        strb.append(STRING_CLOSE_PAR);
        strb.append(STRING_SPACE);
        strb.append(SQL_AS);
        strb.append(SQL_MAX_ALIAS);
        strb.append(STRING_SPACE);
        strb.append(STRING_SPACE);
        strb.append(SQL_FROM);
        strb.append(getTable().getName());

        SQLiteDatabase myDB = openDataBase();
        Cursor c = null;

        // perform query
        try {
            c = myDB.rawQuery(strb.toString(), null);

            if (!c.moveToFirst()) {
                return 0;
            }

            return c.getInt(c.getColumnIndexOrThrow(SQL_MAX_ALIAS));

        } finally {
            if(myDB != null) {
                myDB.close();
            }
            if(c != null) {
                c.close();
            }
        }
    }

    

    /**
     * Simple count select statement with criteria
     * 
     * @param criterias the criteria to add to the query
     * @return the count of matching record
     */
    protected int count(QueryCriterias criterias) {
        // Builds "SELECT COUNT(*)  AS COUNT FROM table", followed by the WHERE clause when
        // criteria have content.
        StringBuilder strb = new StringBuilder();

        strb.append(SQL_SELECT_COUNT);
        strb.append(SQL_AS);
        strb.append(SQL_COUNT_ALIAS);
        strb.append(SQL_FROM);
        strb.append(getTable().getName());

        strb.append(buildWHERECondition(criterias));

        SQLiteDatabase myDB = openDataBase();
        Cursor c = null;
        
        try {
            // perform query
            c = myDB.rawQuery(strb.toString(), null);

            if (!c.moveToFirst()) {
                return 0;
            }

            return c.getInt(c.getColumnIndexOrThrow(BaseAdapter.SQL_COUNT_ALIAS));
            
        } finally {
            if(myDB != null) {
                myDB.close();
            }
            if(c != null) {
                c.close();
            }
        }

    }

    /**
     * Sum the values of the column columnToSum for the current QueryCriterias
     * 
     * @param columnToSum, the column to sum record
     * @param qc, Criteria
     * @return the sum, 0 if no row
     */
    protected int sum(IColumn columnToSum, QueryCriterias qc) {

        // Builds "SELECT SUM(col) AS SUM FROM table" plus the optional WHERE clause. The value is
        // read with getInt, so it is limited to the int range.
        StringBuilder strb = new StringBuilder();

        strb.append(SQL_SELECT_SUM);
        strb.append(columnToSum.getName());
        strb.append(STRING_CLOSE_PAR);
        strb.append(SQL_AS);
        strb.append(BaseAdapter.SQL_SUM_ALIAS);
        strb.append(SQL_FROM);
        strb.append(getTable().getName());

        strb.append(buildWHERECondition(qc));

        SQLiteDatabase myDB = openDataBase();
        Cursor c = null;
        
        // perform query
        try {
            c = myDB.rawQuery(strb.toString(), null);
            // check cursor result
            if (!c.moveToFirst()) {
                return 0;
            }
            return c.getInt(c.getColumnIndexOrThrow(BaseAdapter.SQL_SUM_ALIAS));
        } finally {
            if(myDB != null) {
                myDB.close();
            }
            if(c != null) {
                c.close();
            }
        }

    }

    /**
     * count all table elements
     * 
     * @return the count of rows in the table
     */
    public int countAll() {
        StringBuilder strb = new StringBuilder();

        strb.append(SQL_SELECT_COUNT);
        strb.append(SQL_AS);
        strb.append(SQL_COUNT_ALIAS);
        strb.append(SQL_FROM);
        strb.append(getTable().getName());

        SQLiteDatabase myDB = openDataBase();
        Cursor c = null;

        // perform query
        try {
            c = myDB.rawQuery(strb.toString(), null);

            if (!c.moveToFirst()) {
                return 0;
            }

            return c.getInt(c.getColumnIndexOrThrow(SQL_COUNT_ALIAS));
        } finally {
            if(myDB != null) {
                myDB.close();
            }
            if(c != null) {
                c.close();
            }
        }

    }


    /**
     * Select the max value of a column cast to integer
     * 
     * @param fieldName the column to calculate
     * @return int 0 if no row, max value otherwise
     */
    protected int selectMaxCast(IColumn fieldName) {
        StringBuilder strb = new StringBuilder();

        strb.append(SQL_SELECT_MAX);
        strb.append(STRING_OPEN_PAR);
        strb.append(SQL_CAST);
        strb.append(STRING_OPEN_PAR);
        strb.append(fieldName.getName());
        strb.append(SQL_CAST_INTEGER);
        strb.append(STRING_CLOSE_PAR);
        strb.append(STRING_CLOSE_PAR);
        strb.append(STRING_SPACE);
        strb.append(SQL_AS);
        strb.append(SQL_MAX_ALIAS);
        strb.append(STRING_SPACE);
        strb.append(SQL_FROM);
        strb.append(getTable().getName());

        SQLiteDatabase myDB = openDataBase();
        Cursor c = null;

        // perform query
        try {
            // Casting makes MAX compare numbers instead of text. For example, with values "9" and
            // "10", text MAX gives "9" while the integer cast gives 10.
            c = myDB.rawQuery(strb.toString(), null);

            if (!c.moveToFirst()) {
                return 0;
            }

            return c.getInt(c.getColumnIndexOrThrow(SQL_MAX_ALIAS));

        } finally {
            if(myDB != null) {
                myDB.close();
            }
            if(c != null) {
                c.close();
            }
        }
    }

    /**
     * Open the db, must be implemented by daos
     * 
     * @return the db
     * @throws SQLException
     */
    public abstract SQLiteDatabase openDataBase() throws SQLException;

    /**
     * Get all fields
     * 
     * @return QueryFields
     */
    protected QueryFields getAllFields() {
        QueryFields f = new QueryFields();

        // Goes through getAllColumnForRequest() so that a subclass can change which columns the
        // default get methods fetch.
        IColumn[] columns = getAllColumnForRequest();

        for (int i = 0; i < columns.length; i++) {
            f.addField(columns[i]);
        }

        return f;
    }

    /**
     * Get all columns that must be used in a request to this DAO
     * 
     * @return IColumn[] all columns to fetch with the default get method
     */
    protected IColumn[] getAllColumnForRequest() {
        // The default requests every column.
        return getColumns();
    }

    /**
     * Parse boolean from string
     * 
     * @param value the string representation of boolean
     * @return boolean
     */
    protected boolean parseBollean(String value) {
        // Only "1", after trimming, counts as true. "true", "0", other text and null all give
        // false.
        return value != null && value.trim().equalsIgnoreCase("1"); //$NON-NLS-1$
    }

    /**
     * Build a date from its string representation
     * 
     * @param value the x presentation of a date
     * @return Date the corresponding date
     */
    protected Date buildDate(String value) {
        // The value is milliseconds since the epoch. A null or non-numeric value throws
        // NumberFormatException.
        long millis = Long.parseLong(value);
        return new Date(millis);
    }

    /**
     * Build a date from its string representation.
     * Return the first millisecond of 1970 if the date is unknown
     * 
     * @param value the x presentation of a date
     * @return Date the corresponding date
     */
    protected Date buildDateOrZero(String value) {
        long millis = 0;
        try {
            // Any parse failure, including null, leaves millis at 0, which is the epoch, 1 January
            // 1970 UTC.
            millis = Long.parseLong(value);
        } catch (Exception e) {
        }
        return new Date(millis);
    }

    /**
     * Build a time from its string representation
     * 
     * @param value the x presentation of a date
     * @return Date the corresponding date
     */
    protected Date buildTime(String value) {
        long millis = Long.parseLong(value);
        return new Date(millis);
    }

    /**
     * Build a date linked to the history range from today
     * 
     * @param days the number of days to subs
     * @return Date the corresponding date
     */
    protected Date calculateHistoryRange(int days) {
        Calendar cal = Calendar.getInstance();
        // set calendar to now
        cal.setTime(new Date());

        // substract
        cal.add(Calendar.DAY_OF_YEAR, -days);

        // return
        return cal.getTime();
    }

    /**
     * Get String representation of column names
     * 
     * @param columns the columns to get data from
     * @return String[] the string representation
     */
    public static String[] getColumnNamesAsString(IColumn[] columns) {
        String[] result = new String[columns.length];

        for (int i = 0; i < columns.length; i++) {
            // The names keep the order of the input array, so index i matches columns[i].
            result[i] = columns[i].getName();
        }

        return result;
    }

    /**
     * Get String representation of column sync aliases
     * 
     * @param columns the columns to get data from
     * @return String[] the string representation
     */
    public static String[] getColumnAliasesAsString(IColumn[] columns) {
        String[] result = new String[columns.length];

        for (int i = 0; i < columns.length; i++) {
            // Same order as the input array, using each column's sync alias instead of its name.
            result[i] = columns[i].getAliasName4sync();
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    public void cleanTable() {
        // Contentless criteria produce an empty WHERE clause, so all rows of the table are
        // removed.
        delete(new QueryCriterias());
    }

    /**
     * {@inheritDoc}
     */
    public Iterator<String> getSQLForBasicData() {
        // default is no data
        return new ArrayList<String>().iterator();
    }

    /**
     * {@inheritDoc}
     */
    public Iterator<IDataBaseUpdate> getSQLForUpdate() {
        // default is no update
        return new ArrayList<IDataBaseUpdate>().iterator();
    }
    
    /**
     * Get the values for aFieldToUnify.
     * The result is a String that contains the values for aFieldToUnify separated
     * by a coma.
     * 
     * @param aFieldToUnify the field to select values from
     * @return The values for the given field separated by comas
     */
    public String selectDistinctComaSeparated(IColumn aFieldToUnify){
        return selectDistinctComaSeparated(aFieldToUnify, null, null);
    }
    /**
     * Get the values for aFieldToUnify matching aQueryCriteria.
     * The result is a String that contains the values for aFieldToUnify separated
     * by a coma.
     * 
     * @param aFieldToUnify the field to select values from
     * @param aQueryCriteria Any criteria to filter the result
     * @return The values that maches the criteria for the given field separated by comas
     */
    public String selectDistinctComaSeparated(IColumn aFieldToUnify, QueryCriterias aQueryCriteria){
        return selectDistinctComaSeparated(aFieldToUnify, aQueryCriteria, null);        
    }
    /**
     * Get the values for aFieldToUnify matching aQueryCriteria.
     * The result is a String that contains the values for aFieldToUnify separated
     * by a coma.
     * 
     * @param aFieldToUnify the field to select values from
     * @param aQueryCriteria Any criteria to filter the result
     * @param aOrderBy The order by clause
     * @return The values that maches the criteria for the given field separated by comas
     */
    public String selectDistinctComaSeparated(IColumn aFieldToUnify, QueryCriterias aQueryCriteria, OrderBy aOrderBy){
        StringBuffer strb = new StringBuffer();
        Query q = new Query();
        q.setFromTable(getTable());
        q.getQueryFields().addField(aFieldToUnify);
        if(aQueryCriteria != null){
            q.setQueryCriterias(aQueryCriteria);
        }
        if(aOrderBy != null){
            q.setOrderBys(aOrderBy);
        }

        // The Query selects only the distinct values of this one column from this table, with the
        // optional criteria and order applied.
        QueryResult qr = execute(convertQuery(q, SQL_SELECT_DISTINCT));

        Cursor c = qr.getCursor();
        // moveToNext() starts before the first row, so every row is visited. Values are appended
        // in cursor order, each followed by a comma.
        while(c.moveToNext()){
            strb.append(c.getString(c.getColumnIndexOrThrow(aFieldToUnify.getName())));
            strb.append(",");
        }
        
        // Releases the cursor and its database. This must happen after the loop, because the
        // cursor is read directly from the result.
        qr.closeResources();
        
        String result = strb.toString();
        // if the string is ending by a coma
        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        
        return result;
    }
}
