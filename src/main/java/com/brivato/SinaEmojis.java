package com.brivato;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Sina emotions: names[i] is typed as "[name]" and shows drawable sina_face(i+1).
 */
public final class SinaEmojis {
	public static final String[] names = { "哈哈", "嘻嘻", "爱你", "泪", "晕", "怒", "赞", "心" };
	private static final int[] imageIds = { R.drawable.sina_face1, R.drawable.sina_face2,
			R.drawable.sina_face3, R.drawable.sina_face4, R.drawable.sina_face5,
			R.drawable.sina_face6, R.drawable.sina_face7, R.drawable.sina_face8 };

	/** One map per emotion, in table order, with "image" holding the drawable id. */
	public static ArrayList buildEmotionList() {
		ArrayList list = new ArrayList();
		for (int i = 0; i < imageIds.length; i++) {
			HashMap map = new HashMap();
			map.put("image", Integer.valueOf(imageIds[i]));
			list.add(map);
		}
		return list;
	}
}
