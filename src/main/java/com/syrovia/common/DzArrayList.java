package com.syrovia.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * The search and sorted-insert methods assume the list is already ordered by the same comparator.
 */
public class DzArrayList<E> extends ArrayList {

    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new {@code DzArrayList} instance with zero initial capacity.
     */
    public DzArrayList() {
        super();
    }

    /**
     * Constructs a new instance of {@code DzArrayList} with the specified initial capacity.
     *
     * @param capacity the initial capacity of this {@code DzArrayList}.
     */
    public DzArrayList(int capacity) {
        super(capacity);
    }

    /**
     * Constructs an {@code DzArrayList} instance with all the elements of the specified
     * collection.
     *
     * @param collection the collection of elements to add.
     */
    public DzArrayList(Collection<? extends E> collection) {
        super(collection);
    }

    /**
     * @brief 设置列表长度
     *
     * @remark 如果列表长度增加，新增加的元素为null！
     * @param nSize 长度
     * @return 列表自身。
     */
    public DzArrayList<E> setSize(int nSize) {
        int nOldSize = size();
        if (nSize <= 0) {
            clear();
        } else if (nSize > nOldSize) {
            for (int i = nOldSize; i < nSize; i++) {
                add(null);
            }
        } else if (nSize < nOldSize) {
            removeRange(nSize, nOldSize);
        }
        return this;
    }

    public int binarySearch(E rKey, Comparator<E> rComparator) {
        return binarySearch(0, size(), rKey, rComparator);
    }

    /**
     * Searches [nFrom, nTo). Returns the index of some equal element, or -(insertion point) - 1.
     * For example, a miss that belongs at index 2 returns -3.
     */
    public int binarySearch(int nFrom, int nTo, E rKey, Comparator<E> rComparator) {
        int nMax = nTo - 1;
        while (nFrom <= nMax) {
            int nMiddle = nFrom + (nMax - nFrom) / 2;
            int cmp = rComparator.compare((E) get(nMiddle), rKey);
            if (cmp == 0) {
                return nMiddle;
            } else if (cmp > 0) {
                nMax = nMiddle - 1;
            } else {
                nFrom = nMiddle + 1;
            }
        }
        // Checkstyle: stop magic number check
        return -nFrom - 1;
        // Checkstyle: resume magic number check
    }

    @Override
    public void sort(Comparator cmp) {
        // Insertion sort: each element is binary-searched into the already sorted prefix [0, i).
        // When an equal key is found, it goes just after that match.
        for (int i = 1; i < size(); i++) {
            E p = (E) get(i);
            int nPos = binarySearch(0, i, p, cmp);
            if (nPos >= 0)
                nPos++;
            else
                nPos = -nPos - 1;

            if (nPos < i) {
                remove(i);
                add(nPos, p);
            }
        }
    }

    public int sortAdd(E rAdd, Comparator<E> rComparator) {
        return sortAdd(rAdd, rComparator, false);
    }

    /**
     * With bOverwrite, every element comparing equal is removed before insertion. Without it, the
     * new element goes just after the equal one found. Returns the insertion index.
     */
    public int sortAdd(E rAdd, Comparator<E> rComparator, boolean bOverwrite) {
        int nPos = binarySearch(rAdd, rComparator);
        if (nPos >= 0) {
            if (bOverwrite) {// 如果允许覆盖
                for (; nPos >= 0; nPos = binarySearch(rAdd, rComparator)) {// 删除所有key相同的元素
                    remove(nPos);
                }
            }
        }

        if (nPos >= 0) {
            nPos++;
        } else {
            nPos = -nPos - 1;
        }

        add(nPos, rAdd);
        return nPos;
    }

    /**
     * Counts by full iteration. Null gives 0.
     */
    public static int getSize(Iterable<?> iterable) {
        if (iterable == null) {
            return 0;
        }
        int count = 0;
        for (Object object : iterable) {
            ++count;
        }
        return count;
    }

    /**
     * @brief 将 Iterable 对象转化为 List 对象
     *
     * @param iterable 对应的Iterable对象
     * @return List对象
     */
    public static <T> List<T> getList(Iterable<T> iterable) {
        List<T> list = new ArrayList<T>();
        if (iterable != null) {
            for (T item : iterable) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * @brief 将 数组 对象转化为 List 对象
     *
     * @param objects 对应的数组对象
     * @return List对象
     */
    public static <T> List<T> getList(T[] objects) {
        List<T> list = new ArrayList<T>();
        if (objects != null) {
            for (T item : objects) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * @brief 将 Iterable 对象转化为 List 对象
     *
     * @param iterable 对应的Iterable对象
     * @param cls      对象的类型类
     * @return List对象
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(Iterable<?> iterable, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        if (iterable != null) {
            for (Object item : iterable) {
                // Nulls and elements that are not of cls are dropped.
                if (item != null && DzClass.isSubclassOf(item.getClass(), cls)) {
                    list.add((T) item);
                }
            }
        }
        return list;
    }
}
