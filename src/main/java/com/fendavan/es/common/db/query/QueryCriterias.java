/*
 * Builds a condition list as an ordered sequence of ICriterion objects whose getSQL texts are read
 * in order. Most add methods check their value, then append an anonymous criterion whose getSQL
 * reads the column names and builds the text each time it is called. Quoted string values pass
 * through escapeLiteral. Every element goes through CriterionContainer, which inserts AND between
 * adjacent conditions, so callers never add AND themselves; they add OR and block markers where
 * needed. hasContent reports whether anything was ever accepted and is never cleared.
 */
package com.fendavan.es.common.db.query;

import com.fendavan.es.common.db.model.IColumn;
import com.fendavan.es.common.db.model.ITable;
import com.fendavan.es.common.util.StringReplacement;

import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

public class QueryCriterias {

	private final static String EMPTY_STRING = "";
	private final static String STRING_POINT = ".";
	private final static String STRING_SPACE = " ";
	private final static String STRING_AND = " AND ";
	private final static String STRING_OR = " OR ";
	/**
	 * Together with the next constant, this wraps a value as a contains match: abc gives " like
	 * '%abc%' ".
	 */
	private final static String STRING_LIKE_QUOTE = " like '%";
	private final static String STRING_QUOTE_LIKE_SPACE = "%' ";
	private final static String STRING_GREATER_OR_EQUALS_THAN_QUOTE = " >= '";
	private final static String STRING_LOWER_OR_EQUALS_THAN_QUOTE	= " <= '";
	private final static String STRING_GREATER_EQUALS = " >= ";
	private final static String STRING_LOWER_EQUALS = " <= ";
	private final static String STRING_BETWEEN = " BETWEEN ";
	private final static String STRING_GREATER_THAN_QUOTE = " > '";
	private final static String STRING_LOWER_THAN_QUOTE = " < '";
	private final static String STRING_GREATER	= " > ";
	private final static String STRING_LOWER	= " < ";
	private final static String STRING_LOWER_OR_EQUALS_THAN	= " <= ";
	private final static String STRING_NOT_EQUALS_QUOTE = " != '";
	private final static String STRING_EQUALS_QUOTE = " = '";
	private final static String STRING_QUOTE_SPACE = "' ";
	/**
	 * The parentheses carry their own spaces so that adjacent pieces never run together when the
	 * texts are concatenated.
	 */
	private final static String STRING_OPEN_PARENTHESES = " (";
	private final static String STRING_CLOSE_PARENTHESES = ") ";
	private final static String STRING_IN_PARENTHESES = " in (";
	private final static String STRING_NOT_IN_PARENTHESES = " not in (";
	private final static String STRING_IS_NULL = " IS NULL ";
	
	/**
	 * Every add method here goes through this container rather than a plain Vector, so the AND/OR
	 * rules apply; it is protected, so subclasses add the same way.
	 */
	protected CriterionContainer criterions = new CriterionContainer();
	/**
	 * Becomes true on the first accepted criterion, marker or connector, and is never reset to
	 * false.
	 */
	private boolean withContent = false;
	
	public boolean hasContent() {
		return withContent;
	}

	/**
	 * Doubles each single quote so the value stays one SQL string literal; for example, it's
	 * becomes it''s. Only the quoted string forms call this.
	 */
	private static String escapeLiteral(String value) {
		return value.replace("'", "''");
	}

	/**
	 * The value goes inside the parentheses exactly as given, so the caller supplies the complete
	 * list text: 1,2,3 gives "NAME in (1,2,3) ". A null value adds nothing, because the fallback
	 * passes an empty string, which addEqualsCriterion rejects as blank.
	 */
	public void addInCriterion(final IColumn conditionalField, final String conditionValue){
		if (conditionValue!=null){
			this.criterions.addElement(new ICriterion(){
				public String getSQL(){
					StringBuilder strb = new StringBuilder();
					strb.append(conditionalField.getName()).append(STRING_IN_PARENTHESES).append(conditionValue).append(STRING_CLOSE_PARENTHESES);
					return strb.toString();
				}
			});
			withContent = true;
		}else{
			//para que no me ponga un in ()
			addEqualsCriterion(conditionalField, EMPTY_STRING);
		}
	}
	
	/**
	 * Mirrors addInCriterion but renders not in; a null value likewise adds nothing.
	 */
	public void addNotInCriterion(final IColumn conditionalField, final String conditionValue){
		if (conditionValue!=null){
			this.criterions.addElement(new ICriterion(){
				public String getSQL(){
					StringBuilder strb = new StringBuilder();
					strb.append(conditionalField.getName()).append(STRING_NOT_IN_PARENTHESES).append(conditionValue).append(STRING_CLOSE_PARENTHESES);
					return strb.toString();
				}
			});
			withContent = true;
		}else{
			//para que no me ponga un in ()
			addEqualsCriterion(conditionalField, EMPTY_STRING);
		}
	}

	/**
	 * Table-qualified form, giving "T.NAME in (...) ". On null it falls back to the unqualified
	 * addEqualsCriterion with an empty value, which also adds nothing.
	 */
	public void addInCriterion(final ITable table, final IColumn conditionalField, final String conditionValue){
		if (conditionValue!=null){
			this.criterions.addElement(new ICriterion(){
				public String getSQL(){
					StringBuilder strb = new StringBuilder();
					strb.append(table.getName()).append(STRING_POINT).append(conditionalField.getName()).append(STRING_IN_PARENTHESES).append(conditionValue).append(STRING_CLOSE_PARENTHESES);
					return strb.toString();
				}
			});
			withContent = true;
		}else{
			//para que no me ponga un in ()
			addEqualsCriterion(conditionalField, EMPTY_STRING);
		}
	}
	
	/**
	 * The date is compared as its epoch milliseconds in quotes, so 1000 ms gives "NAME = '1000' ".
	 * A null date adds nothing, because the empty-string fallback is rejected.
	 */
	public void addEqualsCriterion(IColumn conditionalField, Date conditionValue){
		if (conditionValue!=null){
			addEqualsCriterion(conditionalField, conditionValue.getTime() + "");
			withContent = true;
		}else{
			addEqualsCriterion(conditionalField, EMPTY_STRING);
		}
	}

	/**
	 * Booleans become the quoted strings '1' and '0', so true gives "NAME = '1' ".
	 */
	public void addEqualsCriterion(IColumn conditionalField, boolean conditionValue){
		addEqualsCriterion(conditionalField, conditionValue ? "1" : "0");
		withContent = true;
	}

	public void addEqualsCriterion(ITable table, IColumn conditionalField, boolean conditionValue){
		addEqualsCriterion(table, conditionalField, conditionValue ? "1" : "0");
		withContent = true;
	}
	
	/**
	 * The numeric overloads convert the value with Java string conversion and compare it as a
	 * quoted string, so 42 gives "NAME = '42' ".
	 */
	public void addEqualsCriterion(IColumn conditionalField, long conditionValue){
		addEqualsCriterion(conditionalField, conditionValue + "");
		withContent = true;
	}
	
	/**
	 * Java formats doubles with a decimal point, so 2 is compared as '2.0', and 1e10 becomes
	 * '1.0E10'.
	 */
	public void addEqualsCriterion(IColumn conditionalField, double conditionValue){
		addEqualsCriterion(conditionalField, conditionValue + "");
		withContent = true;
	}
	
	public void addEqualsCriterion(IColumn conditionalField, float conditionValue){
		addEqualsCriterion(conditionalField, conditionValue + "");
		withContent = true;
	}
	
	public void addEqualsCriterion(IColumn conditionalField, int conditionValue){
		addEqualsCriterion(conditionalField, conditionValue + "");
		withContent = true;
	}

	/**
	 * Renders the date first, as bare epoch milliseconds, then the two columns: "1000 BETWEEN
	 * START AND END". That AND is literal text inside one criterion, so the container does not
	 * treat it as a connector. A null date adds nothing.
	 */
	public void addBetweenTwoDates(final IColumn conditionalField1, final IColumn conditionalField2, final Date conditionDate){
		if (conditionDate!=null){
			this.criterions.addElement(new ICriterion(){
				public String getSQL(){
					StringBuilder strb = new StringBuilder();
					strb.append(conditionDate.getTime()).append(STRING_BETWEEN).append(conditionalField1.getName()).append(STRING_AND).append(conditionalField2.getName());
					return strb.toString();
				}				
			});
			withContent = true;
		}	
	}
	
	/**
	 * Added with no value check, and both ints are quoted: 1 and 2 give " (NAME = '1'  OR NAME =
	 * '2' ) ". The parentheses keep the OR local when the container places an AND next to this
	 * criterion.
	 */
	public void addEqualsOrCriterion(final IColumn conditionalField, final int conditionValue1, final int conditionValue2){
			this.criterions.addElement(new ICriterion(){
				public String getSQL(){
					StringBuffer strb = new StringBuffer();
					
					strb.append(STRING_OPEN_PARENTHESES).append(conditionalField.getName()).append(STRING_EQUALS_QUOTE).append(conditionValue1).append(STRING_QUOTE_SPACE)
					.append(STRING_OR)
					.append(conditionalField.getName()).append(STRING_EQUALS_QUOTE).append(conditionValue2).append(STRING_QUOTE_SPACE)
					.append(STRING_CLOSE_PARENTHESES);
										
					return strb.toString();
				}				
			});
			withContent = true;
	}
	
	/**
	 * Null, empty or whitespace-only values add nothing. A kept value is stored untrimmed and
	 * rendered as "T.NAME = 'value' ".
	 */
	public void addEqualsCriterion(final ITable table, final IColumn conditionalField, final String conditionValue){
		if (conditionValue!=null && conditionValue.trim().length()>0){
			this.criterions.addElement(new ICriterion(){

				public String getSQL(){
					StringBuilder strb = new StringBuilder();
					strb.append(table.getName()).append(STRING_POINT).append(conditionalField.getName()).append(STRING_EQUALS_QUOTE).append(escapeLiteral(conditionValue)).append(STRING_QUOTE_SPACE);
					return strb.toString();
				}				
			});
			withContent = true;
		}
	}

	
	/**
	 * The trim is only a blankness test, so " a" is kept with its leading space. The column-only
	 * equals overloads and the in/not-in null fallbacks all end up here.
	 */
	public void addEqualsCriterion(final IColumn conditionalField, final String conditionValue){
		if (conditionValue!=null && conditionValue.trim().length()>0){
			this.criterions.addElement(new ICriterion(){
				public String getSQL(){
					StringBuilder strb = new StringBuilder();
					strb.append(conditionalField.getName()).append(STRING_EQUALS_QUOTE).append(escapeLiteral(conditionValue)).append(STRING_QUOTE_SPACE);
					return strb.toString();
				}				
			});
			withContent = true;
		}
	}
	
	/**
	 * Matches the empty string explicitly, because the string overload of addEqualsCriterion
	 * rejects blank values; it renders "NAME = '' ".
	 */
	public void addEmptyStringCriterion(final IColumn conditionalField){
		this.criterions.addElement(new ICriterion(){
			public String getSQL(){
				StringBuilder strb = new StringBuilder();
				strb.append(conditionalField.getName()).append(STRING_EQUALS_QUOTE).append(EMPTY_STRING).append(STRING_QUOTE_SPACE);
				return strb.toString();
			}				
		});
		withContent = true;
	}
	
	/**
	 * Both tests are wrapped in parentheses so the OR stays local when the container puts an AND
	 * around this criterion.
	 */
	public void addEmptyOrNullStringCriterion(final IColumn conditionalField){
		this.criterions.addElement(new ICriterion(){
			public String getSQL(){
				StringBuilder strb = new StringBuilder();
					//armar la consulta como
					//(WQR.BRANCH_CODE = '' OR WQR.BRANCH_CODE IS NULL )
					strb.append(STRING_OPEN_PARENTHESES)
					.append(conditionalField.getName()).append(STRING_EQUALS_QUOTE).append(EMPTY_STRING).append(STRING_QUOTE_SPACE)
					.append(STRING_OR)
					.append(conditionalField.getName()).append(STRING_IS_NULL)
					.append(STRING_CLOSE_PARENTHESES);
				
				return strb.toString();
			}				
		});
		withContent = true;
	}

	
	/**
	 * Renders "NAME != '' "; under SQL null rules, a null NAME does not satisfy this comparison.
	 */
	public void addNotEmptyStringCriterion(final IColumn conditionalField){
		this.criterions.addElement(new ICriterion(){
			public String getSQL(){
				StringBuilder strb = new StringBuilder();
				strb.append(conditionalField.getName()).append(STRING_NOT_EQUALS_QUOTE).append(EMPTY_STRING).append(STRING_QUOTE_SPACE);
				return strb.toString();
			}				
		});
		withContent = true;
	}
	
	/**
	 * Converts the int to text and delegates, so any int, zero included, is added.
	 */
	public void addNotEqualsCriterion(IColumn conditionalField, int conditionValue){
		addNotEqualsCriterion(conditionalField, conditionValue + "");
	}
	
	/**
	 * Renders "NAME != 'value' " with quotes escaped; blank values add nothing.
	 */
	public void addNotEqualsCriterion(final IColumn conditionalField, final String conditionValue){
		if (conditionValue!=null && conditionValue.trim().length()>0){
			this.criterions.addElement(new ICriterion(){
				public String getSQL(){
					StringBuilder strb = new StringBuilder();
					strb.append(conditionalField.getName()).append(STRING_NOT_EQUALS_QUOTE).append(escapeLiteral(conditionValue)).append(STRING_QUOTE_SPACE);
					return strb.toString();
				}				
			});
			withContent = true;
		}
	}

	/**
	 * The comparison is against a quoted string, for example "NAME > '5' ". Blank values add
	 * nothing.
	 */
	public void addGratherThanCriterion(final IColumn conditionalField, final String conditionValue){
		if (conditionValue!=null && conditionValue.trim().length()>0){
			this.criterions.addElement(new ICriterion(){
				public String getSQL(){
					StringBuilder strb = new StringBuilder();
					strb.append(conditionalField.getName()).append(STRING_GREATER_THAN_QUOTE).append(escapeLiteral(conditionValue)).append(STRING_QUOTE_SPACE);
					return strb.toString();
				}				
			});
			withContent = true;
		}
	}
	
	public void addLowerThanCriterion(final IColumn conditionalField, final String conditionValue){
		if (conditionValue!=null && conditionValue.trim().length()>0){
			this.criterions.addElement(new ICriterion(){
				public String getSQL(){
					StringBuilder strb = new StringBuilder();
					strb.append(conditionalField.getName()).append(STRING_LOWER_THAN_QUOTE).append(escapeLiteral(conditionValue)).append(STRING_QUOTE_SPACE);
					return strb.toString();
				}				
			});
			withContent = true;
		}
	}
	
	/**
	 * In the column-to-column forms, both names are rendered bare, for example "END <= START".
	 * Only the reference column is null-checked; a null reference adds nothing.
	 */
	public void addLowerEqualsThanCriterion(final IColumn conditionalField, final IColumn referenceField){
		if (referenceField!=null){
			this.criterions.addElement(new ICriterion(){
				public String getSQL(){
					StringBuilder strb = new StringBuilder();
					strb.append(conditionalField.getName()).append(STRING_LOWER_EQUALS).append(referenceField.getName());
					return strb.toString();
				}				
			});
			withContent = true;
		}
	}
	
	public void addGreaterEqualsThanCriterion(final IColumn conditionalField, final IColumn referenceField){
		if (referenceField!=null){
			this.criterions.addElement(new ICriterion(){
				public String getSQL(){
					StringBuilder strb = new StringBuilder();
					strb.append(conditionalField.getName()).append(STRING_GREATER_EQUALS).append(referenceField.getName());
					return strb.toString();
				}				
			});
			withContent = true;
		}
	}
	
	public void addLowerThanCriterion(final IColumn conditionalField, final IColumn referenceField){
		if (referenceField!=null){
			this.criterions.addElement(new ICriterion(){
				public String getSQL(){
					StringBuilder strb = new StringBuilder();
					strb.append(conditionalField.getName()).append(STRING_LOWER).append(referenceField.getName());
					return strb.toString();
				}				
			});
			withContent = true;
		}
	}
	
	public void addGreaterThanCriterion(final IColumn conditionalField, final IColumn referenceField){
		if (referenceField!=null){
			this.criterions.addElement(new ICriterion(){
				public String getSQL(){
					StringBuilder strb = new StringBuilder();
					strb.append(conditionalField.getName()).append(STRING_GREATER).append(referenceField.getName());
					return strb.toString();
				}				
			});
			withContent = true;
		}
	}
	
	
	/**
	 * Quotes the epoch milliseconds as the equals form does, giving "NAME >= '1000' "; a null date
	 * adds nothing.
	 */
	public void addGratherThanOrEqualsCriterion(final IColumn conditionalField, final Date conditionDate){
		if (conditionDate!=null){
			this.criterions.addElement(new ICriterion(){
				public String getSQL(){
					StringBuilder strb = new StringBuilder();
					strb.append(conditionalField.getName()).append(STRING_GREATER_OR_EQUALS_THAN_QUOTE).append(conditionDate.getTime()).append(STRING_QUOTE_SPACE);
					return strb.toString();
				}				
			});
			withContent = true;
		}
	}
	
	public void addLowerThanOrEqualsCriterion(final IColumn conditionalField, final Date conditionDate){
		if (conditionDate!=null){
			this.criterions.addElement(new ICriterion(){
				public String getSQL(){
					StringBuilder strb = new StringBuilder();
					strb.append(conditionalField.getName()).append(STRING_LOWER_OR_EQUALS_THAN_QUOTE).append(conditionDate.getTime()).append(STRING_QUOTE_SPACE);
					return strb.toString();
				}				
			});
			withContent = true;
		}
	}
	
	
	/**
	 * Unlike the date and string forms, the int is rendered unquoted: 5 gives "NAME <= 5 ". It is
	 * always added.
	 */
	public void addLowerThanOrEqualsCriterion(final IColumn conditionalField, final int conditionValue){
		this.criterions.addElement(new ICriterion(){
			public String getSQL(){
				StringBuilder strb = new StringBuilder();
				strb.append(conditionalField.getName()).append(STRING_LOWER_OR_EQUALS_THAN).append(conditionValue).append(STRING_SPACE);
				return strb.toString();
			}				
		});
		withContent = true;
	}
	
	/**
	 * Delegates with no replacements, so the value is used as given.
	 */
	public void addLikeCriterion(ITable table, IColumn conditionalField, String conditionValue){
		this.addLikeCriterion(table, conditionalField, conditionValue, null);
	}
	
	
	
	/**
	 * The blankness test runs on the value before any replacement. Replacements run once, at add
	 * time and in array order. The result is escaped only when getSQL runs and renders as "T.NAME
	 * like '%value%' ".
	 */
	public void addLikeCriterion(final ITable table, final IColumn conditionalField, String conditionValue, StringReplacement[] rep){
		
		if (conditionValue!=null && conditionValue.trim().length()>0){
			// Captured by the anonymous criterion below, so replaceMe is not repeated on each
			// render.
			final StringBuilder strb = new StringBuilder(replaceMe(conditionValue, rep));
			this.criterions.addElement(new ICriterion(){
				public String getSQL(){
					StringBuilder strb_ = new StringBuilder();
					strb_.append(table.getName()).append(STRING_POINT).append(conditionalField.getName()).append(STRING_LIKE_QUOTE).append(escapeLiteral(strb.toString())).append(STRING_QUOTE_LIKE_SPACE);
					return strb_.toString();
				}				
			});
			withContent = true;
		}
	}

	/**
	 * These overloads default to a single space as the delimiter and to no replacements.
	 */
	public void addLikeAtLeastOneTokenCtriteria(IColumn column,
			String conditionalValue) {
		this.addLikeAtLeastOneTokenCtriteria(column, conditionalValue, " ", null);
	}

	public void addLikeAtLeastOneTokenCtriteria(IColumn column,
			String conditionalValue, StringReplacement[] rep) {
		this.addLikeAtLeastOneTokenCtriteria(column, conditionalValue, " ", rep);
	}

	public void addLikeAtLeastOneTokenCtriteria(IColumn column,
			String conditionalValue, String delemiter) {
		this.addLikeAtLeastOneTokenCtriteria(column, conditionalValue, delemiter, null);
	}

	
	/**
	 * Produces a parenthesized OR of like tests, one per token: "a b" on NAME gives " (NAME like
	 * '%a%'  OR NAME like '%b%' ) ". StringTokenizer treats each character of the delimiter as a
	 * separator and skips empty tokens. The value must be non-null, because replaceMe builds a
	 * StringBuffer from it before any check.
	 */
	public void addLikeAtLeastOneTokenCtriteria(IColumn column,
			String conditionalValue, String delemiter, StringReplacement[] rep) {
		String strb = replaceMe(conditionalValue, rep);
		
		if (conditionalValue.indexOf(delemiter) > -1) {
			StringTokenizer strk = new StringTokenizer(strb, delemiter, false);

			// The open marker lets the first like test go in without an AND, while the container
			// still puts an AND between earlier criteria and the whole block.
			addBlockStart();
			while (strk.hasMoreTokens()) {
				addLikeCriterion(column, strk.nextToken());
				// OR is placed only between tokens. If a token is blank, addLikeCriterion skips
				// it; the container then collapses the doubled OR, and addBlockEnd drops a
				// trailing one.
				if (strk.hasMoreTokens()) addOr();
			}
			addBlockEnd();
		} else {
			addLikeCriterion(column, strb);
		}
	}
	
	public void addLikeOnTokenCtriteria(IColumn column,
			String conditionalValue) {
		this.addLikeOnTokenCtriteria(column, conditionalValue, " ", null);
	}

	public void addLikeOnTokenCtriteria(IColumn column,
			String conditionalValue, StringReplacement[] rep) {
		this.addLikeOnTokenCtriteria(column, conditionalValue, " ", rep);
	}

	public void addLikeOnTokenCtriteria(IColumn column,
			String conditionalValue, String delemiter) {
		this.addLikeOnTokenCtriteria(column, conditionalValue, delemiter, null);
	}

	
	/**
	 * Adds one like test per token, and the container joins them with AND, so every token must
	 * match: "a b" gives "NAME like '%a%'  AND NAME like '%b%' ". No parentheses are added around
	 * them.
	 */
	public void addLikeOnTokenCtriteria(IColumn column,
			String conditionalValue, String delemiter, StringReplacement[] rep) {
		String strb = replaceMe(conditionalValue, rep);
		
		if (conditionalValue.indexOf(delemiter) > -1) {
			StringTokenizer strk = new StringTokenizer(strb, delemiter, false);

			while (strk.hasMoreTokens()) {
				addLikeCriterion(column, strk.nextToken());
			}
		} else {
			addLikeCriterion(column, strb);
		}
	}

	
	/**
	 * Applies each replacement to the previous result in array order. A null or empty rep returns
	 * the input unchanged. The input must be non-null, because the StringBuffer constructor throws
	 * on null.
	 */
	private String replaceMe(String conditionalValue, StringReplacement[] rep) {
		StringBuffer strb = new StringBuffer(conditionalValue);
		
		if (rep!=null && rep.length>0){
			for (int i = 0; i < rep.length; i++) {
							strb = new StringBuffer(rep[i].replace(strb.toString()));
			}
			
			conditionalValue = strb.toString();
			
			return conditionalValue;
		}else{			
			return conditionalValue;
		}
	}
	  
	/**
	 * This plain column form is used by both token methods; blank values are skipped.
	 */
	public void addLikeCriterion(final IColumn conditionalField, final String conditionValue){
			if (conditionValue!=null && conditionValue.trim().length()>0){
			this.criterions.addElement(new ICriterion(){
				public String getSQL(){
					StringBuilder strb = new StringBuilder();
					strb.append(conditionalField.getName()).append(STRING_LIKE_QUOTE).append(escapeLiteral(conditionValue)).append(STRING_QUOTE_LIKE_SPACE);
					return strb.toString();
				}				
			});
			withContent = true;
		}
	}

	/**
	 * The open marker gets an AND before it when it follows a complete criterion, but no AND is
	 * placed directly after it.
	 */
	public void addBlockStart(){
		this.criterions.addElement(new IOpenMarkerCriterion(){
			public String getSQL(){
				return STRING_OPEN_PARENTHESES;
			}				
		});	
		withContent = true;
	}

	/**
	 * A dangling AND or OR is dropped before the closing parenthesis is added.
	 */
	public void addBlockEnd(){
		this.criterions.addElement(new ICloseMarkerCriterion(){
			public String getSQL(){
				return STRING_CLOSE_PARENTHESES;
			}				
		});
		withContent = true;
	}
	
	/**
	 * Replaces a trailing AND or OR instead of stacking connectors; on an empty list the OR
	 * becomes the first element.
	 */
	public void addOr(){
		this.criterions.addElement(new IOrCriterion(){
			public String getSQL(){
				return STRING_OR;
			}				
		});
		withContent = true;
	}
	
	/**
	 * Returns the container's own Vector, not a copy; adding to it directly bypasses the AND/OR
	 * rules.
	 */
	public Vector<ICriterion> getCriterions() {
		return criterions.getCriterions();
	}
	
	/**
	 * Keeps the criteria list well formed: inserts an AND between two plain
	 * criteria and drops a trailing AND/OR before another connector or a block end.
	 */
	class CriterionContainer {
		
		private Vector<ICriterion> criterions = new Vector<ICriterion>();

		public CriterionContainer() {
			super();
		}
		
		/**
		 * Java picks the overload by the argument's compile-time type, so each marker must be
		 * passed as its own interface type. An OR held in an ICriterion variable would land here
		 * and get an AND before it. A close marker counts as a complete criterion, so a condition
		 * added after ") " gets an AND first.
		 */
		public void addElement(ICriterion crit){
			if (criterions!=null && !criterions.isEmpty() &&
				!(criterions.lastElement() instanceof IOrCriterion) && 
				!(criterions.lastElement() instanceof IAndCriterion) &&
				!(criterions.lastElement() instanceof IOpenMarkerCriterion)){
				
				// This goes through the IAndCriterion overload. Its removal check cannot fire
				// here, because the last element was just shown not to be a connector.
				this.addElement(new IAndCriterion(){
					public String getSQL(){
						return STRING_AND;
					}});
			}
			criterions.add(crit);
		}
		
		/**
		 * Keeps at most one connector in a row: the new OR replaces a trailing AND or OR.
		 */
		public void addElement(IOrCriterion crit){
			if (criterions!=null && !criterions.isEmpty() && (criterions.lastElement() instanceof IAndCriterion || criterions.lastElement() instanceof IOrCriterion)){
				criterions.remove(criterions.lastElement());
			}			
			criterions.add(crit);
		}
		
		/**
		 * Handled like a plain criterion, so an AND is inserted before " (" when it follows a
		 * condition or a close marker.
		 */
		public void addElement(IOpenMarkerCriterion crit){
			this.addElement((ICriterion)crit);
		}

		/**
		 * A trailing connector is removed so that a block never ends in "AND )" or "OR )".
		 */
		public void addElement(ICloseMarkerCriterion crit){
			if (criterions!=null && !criterions.isEmpty() && (criterions.lastElement() instanceof IAndCriterion || criterions.lastElement() instanceof IOrCriterion)){
				criterions.remove(criterions.lastElement());
			}
			criterions.add(crit);
		}
		
		/**
		 * A new AND likewise replaces a trailing AND or OR, keeping connectors single.
		 */
		public void addElement(IAndCriterion crit){
			if (criterions!=null && !criterions.isEmpty() && (criterions.lastElement() instanceof IOrCriterion || criterions.lastElement() instanceof IAndCriterion)){
				criterions.remove(criterions.lastElement());
			}			
			criterions.add(crit);
		}
		
		public Vector<ICriterion> getCriterions() {
			return criterions;
		}
	}
}
