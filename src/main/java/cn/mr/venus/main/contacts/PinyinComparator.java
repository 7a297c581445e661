/*
 * Orders contacts by their sort letters: an entry whose sort letters are exactly "#" goes before
 * all others, and the remaining entries are compared as plain strings.
 */
package cn.mr.venus.main.contacts;

import java.util.Comparator;

public class PinyinComparator implements Comparator<ContactSortModel> {


	public int compare(ContactSortModel o1, ContactSortModel o2) {
		if (o1.getSortLetters().equals("#") && !o2.getSortLetters().equals("#")){
			return -1;
		}else if (!o1.getSortLetters().equals("#") && o2.getSortLetters().equals("#")){
			return 1;
		}else{
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}
}
