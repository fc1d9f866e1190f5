/*
 * Turns two list filters that have no real column, a year and a year-month, into date-range
 * conditions on a real date field. When the filter panel is built, filterContainerInit fills both
 * drop-downs with choices relative to today and preselects the current period in the common filter
 * area. When the query runs, setFilter walks the condition list and replaces each virtual
 * condition in place with an OR of half-open date ranges, one per chosen value, or with the
 * negation of that OR when the condition compares with !=, <> or not in. Subclasses point these
 * ranges at another column by overriding the two getRealField methods, which
 * convertVirtualFieldFilters reads once per query.
 */
package kd.sihc.soess.formplugin.web.detaildata;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.function.Function;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 列表虚拟筛选字段（归属年、归属年月）处理，转换为真实日期字段的范围条件
 */
public class SoessRptDataCommonFilterList extends AbstractListPlugin {

    /** 虚拟字段：归属年 */
    protected static final String FIELD_BELONG_YEAR = "belongyear";
    /** 虚拟字段：归属年月 */
    protected static final String FIELD_BELONG_YEAR_MONTH = "belongyearandmonth";
    /** 真实字段：归属月份 */
    protected static final String BELONG_DATE = "belongdate";

    /**
     * 【子类可重写】
     * 返回“归属年”筛选条件对应的真实数据库字段。
     * 默认使用 belongdate，子类若表名不同可重写此方法返回对应字段。
     */
    protected String getRealFieldForBelongYear() {
        return BELONG_DATE;
    }

    /**
     * 【子类可重写】
     * 返回“归属年月”筛选条件对应的真实数据库字段。
     * 默认使用 belongdate，子类若表名不同可重写此方法返回对应字段。
     */
    protected String getRealFieldForBelongYearMonth() {
        return BELONG_DATE;
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // Common columns are passed without a check because initVirtualFilterColumns itself
        // returns on null.
        initVirtualFilterColumns(args.getCommonFilterColumns());
        List<FilterColumn> schemeFilterColumns = args.getSchemeFilterColumns();
        if (schemeFilterColumns != null) {
            initVirtualFilterColumns(schemeFilterColumns);
        }
    }

    /**
     * 遍历过滤列，对虚拟字段填充下拉项。
     * 1. 让“归属年”下拉出现固定三个年份：当前年+1、当前年、当前年-1。
     * 2. 让“归属年月”下拉出现自下个月起向前直到上一年1月的月份。
     * 3. 给虚拟字段设置默认值，使用户进入页面时看到最近日期。
     */
    private void initVirtualFilterColumns(List<FilterColumn> filterColumns) {
        if (filterColumns == null) {
            return;
        }
        // Defaults use the server's current date, while the combo builders each read the date
        // again on their own.
        LocalDate now = LocalDate.now();
        for (FilterColumn filterColumn : filterColumns) {
            String fieldName = filterColumn.getFieldName();
            // 归属年虚拟筛选字段
            if (FIELD_BELONG_YEAR.equals(fieldName)) {
                initBelongYearComboItems(filterColumn);
                // Only the common filter area gets a default value; scheme filter columns receive
                // the items but no default from this code.
                if (filterColumn instanceof CommonFilterColumn) {
                    // 如果是普通筛选区，设置默认值为当前年
                    filterColumn.setDefaultValues(new Object[]{String.valueOf(now.getYear())});
                }
            }
            // 归属年月虚拟筛选字段
            if (FIELD_BELONG_YEAR_MONTH.equals(fieldName)) {
                initBelongYearMonthComboItems(filterColumn);
                if (filterColumn instanceof CommonFilterColumn) {
                    // 如果是普通筛选区，设置默认值为当前年月
                    String currentMonth = String.format("%d-%02d", now.getYear(), now.getMonthValue());
                    filterColumn.setDefaultValues(new Object[]{currentMonth});
                }
            }
        }
    }

    @Override
    public void setFilter(SetFilterEvent args) {
        super.setFilter(args);
        convertVirtualFieldFilters(args.getQFilters());
    }

    // ==================== 虚拟字段下拉项填充 ====================

    private static void initBelongYearComboItems(FilterColumn filterColumn) {
        List<ComboItem> comboItems = getComboItems(filterColumn);
        if (comboItems == null) {
            return;
        }
        int currentYear = LocalDate.now().getYear();
        // Adds three items in descending order, for example 2026, 2025 and 2024 in 2025; label and
        // value are the same string, which buildYearRangeFilter later parses as an int.
        for (int y = currentYear + 1; y >= currentYear - 1; y--) {
            String yearStr = String.valueOf(y);
            comboItems.add(new ComboItem(new LocaleString(yearStr), yearStr));
        }
    }

    private static void initBelongYearMonthComboItems(FilterColumn filterColumn) {
        List<ComboItem> comboItems = getComboItems(filterColumn);
        if (comboItems == null) {
            return;
        }
        LocalDate now = LocalDate.now();
        // 例如默认25年12月，就最早到24年1月
        LocalDate start = LocalDate.of(now.getYear()  - 1, 1, 1);
        // 从下个月起向前持续遍历月份
        // 多加一个月，如果当月是某年12月就是下一年1月
        LocalDate end = now.plusMonths(1);
        // Walks from next month back to the start month inclusive; in June 2025 that is 2025-07
        // down to 2024-01, which makes 19 items.
        for (LocalDate cursor = end; !cursor.isBefore(start); cursor = cursor.minusMonths(1)) {
            String label = String.format("%d-%02d", cursor.getYear(), cursor.getMonthValue());
            comboItems.add(new ComboItem(new LocaleString(label), label));
        }
    }

    /**
     * Only these two column types expose combo items; for any other type the null return makes
     * both callers add nothing.
     */
    private static List<ComboItem> getComboItems(FilterColumn filterColumn) {
        if (filterColumn instanceof CommonFilterColumn) {
            return ((CommonFilterColumn) filterColumn).getComboItems();
        }
        if (filterColumn instanceof SchemeFilterColumn) {
            return ((SchemeFilterColumn) filterColumn).getComboItems();
        }
        return null;
    }

    /**
     * 查询过滤条件转换
     */
    private void convertVirtualFieldFilters(List<QFilter> qFilters) {
        String yearField = getRealFieldForBelongYear();
        String yearMonthField = getRealFieldForBelongYearMonth();
        // A ListIterator lets the current condition be replaced or removed in place; conditions on
        // other properties are left as they are.
        ListIterator<QFilter> iterator = qFilters.listIterator();
        while (iterator.hasNext()) {
            QFilter qFilter = iterator.next();
            String property = qFilter.getProperty();
            String cp = qFilter.getCP();
            boolean exclude = "!=".equals(cp) || "<>".equals(cp) || "not in".equalsIgnoreCase(cp);
            if (FIELD_BELONG_YEAR.equals(property)) {
                replaceWithRangeFilter(iterator, qFilter.getValue(), exclude,
                        item -> buildYearRangeFilter(item, yearField));
            } else if (FIELD_BELONG_YEAR_MONTH.equals(property)) {
                replaceWithRangeFilter(iterator, qFilter.getValue(), exclude,
                        item -> buildYearMonthRangeFilter(item, yearMonthField));
            }
        }
    }

    /**
     * 将单个虚拟字段的过滤值替换为多个日期范围 OR 条件；exclude 为 true 时取其否定。
     */
    private static void replaceWithRangeFilter(ListIterator<QFilter> iterator, Object value, boolean exclude,
                                               Function<Object, QFilter> filterBuilder) {
        // A null value removes the condition, so the list is not filtered on that field at all.
        if (value == null) {
            iterator.remove();
            return;
        }
        // A multi-select value arrives as a List and gives one range per item, joined with OR;
        // years 2024 and 2025 give [2024-01-01, 2025-01-01) OR [2025-01-01, 2026-01-01). An empty
        // list leaves merged null, and the condition is dropped.
        List<Object> valueList = toList(value);
        QFilter merged = null;
        for (Object item : valueList) {
            QFilter single = filterBuilder.apply(item);
            merged = merged == null ? single : merged.or(single);
        }
        if (merged != null) {
            iterator.set(exclude ? merged.not() : merged);
        } else {
            iterator.remove();
        }
    }

    // ==================== 日期范围过滤条件构造 ====================

    private static QFilter buildYearRangeFilter(Object item, String realField) {
        // Expects the year string from the combo item; a non-numeric value throws
        // NumberFormatException out of setFilter.
        int year = Integer.parseInt(item.toString().trim());
        return buildRangeFilter(realField,
                toDate(LocalDate.of(year, 1, 1)),
                toDate(LocalDate.of(year + 1, 1, 1)));
    }

    private static QFilter buildYearMonthRangeFilter(Object item, String realField) {
        // "2025-03" splits into 2025 and 3 and gives [2025-03-01, 2025-04-01); plusMonths rolls
        // December over into January of the next year. A value without a hyphen throws
        // ArrayIndexOutOfBoundsException.
        String[] parts = item.toString().trim().split("-");
        LocalDate monthStart = LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), 1);
        return buildRangeFilter(realField, toDate(monthStart), toDate(monthStart.plusMonths(1)));
    }

    private static QFilter buildRangeFilter(String field, Date startDate, Date endDate) {
        // The exclusive upper bound keeps a date at midnight on the next period's first day out of
        // this period, while any time on the last day still matches.
        return new QFilter(field, ">=", startDate).and(new QFilter(field, "<", endDate));
    }

    // ==================== 工具方法 ====================

    private static List<Object> toList(Object value) {
        // Any non-List value, including a single string, becomes a one-element list, so single and
        // multi-select values share one path.
        return value instanceof List ? (List<Object>) value : Collections.singletonList(value);
    }

    private static Date toDate(LocalDate localDate) {
        // Bounds are taken at midnight in the JVM's default time zone.
        return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
