/*
 * Holds a fixed table of 72 face drawables and 72 names. The static initializer fills both once,
 * in the same index order, and buildFaceList turns the drawables into a list of maps. The image
 * array is private and is reached only through buildFaceList, while the names array is public.
 */
package com.brivato;

import java.util.ArrayList;
import java.util.HashMap;

public final class FaceTable
{
  /**
   * Drawable resource ids for indexes 0 to 71; index i holds tface(i+1), so index 0 is tface1 and
   * index 71 is tface72.
   */
  private static final int[] faceImageIds;
  /**
   * Entry i sits at the same index as faceImageIds[i], so a position taken from buildFaceList's
   * list finds its name here.
   */
  public static final String[] faceNames;
  
  static
  {
    // Both arrays are sized 72, the same bound that buildFaceList loops to. Adding a face means
    // growing both arrays and that loop bound together, or the loop misses entries or goes out of
    // range.
    int[] ids = new int[72];
    ids[0] = R.drawable.tface1;
    ids[1] = R.drawable.tface2;
    ids[2] = R.drawable.tface3;
    ids[3] = R.drawable.tface4;
    ids[4] = R.drawable.tface5;
    ids[5] = R.drawable.tface6;
    ids[6] = R.drawable.tface7;
    ids[7] = R.drawable.tface8;
    ids[8] = R.drawable.tface9;
    ids[9] = R.drawable.tface10;
    ids[10] = R.drawable.tface11;
    ids[11] = R.drawable.tface12;
    ids[12] = R.drawable.tface13;
    ids[13] = R.drawable.tface14;
    ids[14] = R.drawable.tface15;
    ids[15] = R.drawable.tface16;
    ids[16] = R.drawable.tface17;
    ids[17] = R.drawable.tface18;
    ids[18] = R.drawable.tface19;
    ids[19] = R.drawable.tface20;
    ids[20] = R.drawable.tface21;
    ids[21] = R.drawable.tface22;
    ids[22] = R.drawable.tface23;
    ids[23] = R.drawable.tface24;
    ids[24] = R.drawable.tface25;
    ids[25] = R.drawable.tface26;
    ids[26] = R.drawable.tface27;
    ids[27] = R.drawable.tface28;
    ids[28] = R.drawable.tface29;
    ids[29] = R.drawable.tface30;
    ids[30] = R.drawable.tface31;
    ids[31] = R.drawable.tface32;
    ids[32] = R.drawable.tface33;
    ids[33] = R.drawable.tface34;
    ids[34] = R.drawable.tface35;
    ids[35] = R.drawable.tface36;
    ids[36] = R.drawable.tface37;
    ids[37] = R.drawable.tface38;
    ids[38] = R.drawable.tface39;
    ids[39] = R.drawable.tface40;
    ids[40] = R.drawable.tface41;
    ids[41] = R.drawable.tface42;
    ids[42] = R.drawable.tface43;
    ids[43] = R.drawable.tface44;
    ids[44] = R.drawable.tface45;
    ids[45] = R.drawable.tface46;
    ids[46] = R.drawable.tface47;
    ids[47] = R.drawable.tface48;
    ids[48] = R.drawable.tface49;
    ids[49] = R.drawable.tface50;
    ids[50] = R.drawable.tface51;
    ids[51] = R.drawable.tface52;
    ids[52] = R.drawable.tface53;
    ids[53] = R.drawable.tface54;
    ids[54] = R.drawable.tface55;
    ids[55] = R.drawable.tface56;
    ids[56] = R.drawable.tface57;
    ids[57] = R.drawable.tface58;
    ids[58] = R.drawable.tface59;
    ids[59] = R.drawable.tface60;
    ids[60] = R.drawable.tface61;
    ids[61] = R.drawable.tface62;
    ids[62] = R.drawable.tface63;
    ids[63] = R.drawable.tface64;
    ids[64] = R.drawable.tface65;
    ids[65] = R.drawable.tface66;
    ids[66] = R.drawable.tface67;
    ids[67] = R.drawable.tface68;
    ids[68] = R.drawable.tface69;
    ids[69] = R.drawable.tface70;
    ids[70] = R.drawable.tface71;
    ids[71] = R.drawable.tface72;
    faceImageIds = ids;
    String[] names = new String[72];
    names[0] = "爱心";
    names[1] = "傲慢";
    names[2] = "白眼";
    names[3] = "鄙视";
    names[4] = "闭嘴";
    names[5] = "擦汗";
    names[6] = "菜刀";
    names[7] = "呲牙";
    names[8] = "大兵";
    names[9] = "大哭";
    names[10] = "蛋糕";
    names[11] = "刀";
    names[12] = "得意";
    names[13] = "发呆";
    names[14] = "发怒";
    names[15] = "奋斗";
    names[16] = "尴尬";
    names[17] = "鼓掌";
    names[18] = "哈欠";
    names[19] = "害羞";
    names[20] = "憨笑";
    names[21] = "坏笑";
    names[22] = "回头";
    names[23] = "惊恐";
    names[24] = "惊讶";
    names[25] = "可爱";
    names[26] = "可怜";
    names[27] = "抠鼻";
    names[28] = "酷";
    names[29] = "快哭了";
    names[30] = "困";
    names[31] = "冷汗";
    names[32] = "礼物";
    names[33] = "流汗";
    names[34] = "流泪";
    names[35] = "玫瑰";
    names[36] = "美眉";
    names[37] = "难过";
    names[38] = "啤酒";
    names[39] = "撇嘴";
    names[40] = "祈福";
    names[41] = "钱";
    names[42] = "强";
    names[43] = "敲打";
    names[44] = "亲亲";
    names[45] = "糗大了";
    names[46] = "弱";
    names[47] = "色";
    names[48] = "胜利";
    names[49] = "示爱";
    names[50] = "衰";
    names[51] = "睡";
    names[52] = "太阳";
    names[53] = "调皮";
    names[54] = "吐";
    names[55] = "委屈";
    names[56] = "握手";
    names[57] = "吓";
    names[58] = "心碎";
    names[59] = "嘘";
    names[60] = "疑问";
    names[61] = "阴险";
    names[62] = "音乐";
    names[63] = "右哼哼";
    names[64] = "月亮";
    names[65] = "晕";
    names[66] = "炸弹";
    names[67] = "折磨";
    names[68] = "咒骂";
    names[69] = "猪头";
    names[70] = "转圈";
    names[71] = "左哼哼";
    faceNames = names;
  }
  
  /**
   * Returns a new list of 72 maps in index order, each with a single "image" key that holds the
   * boxed drawable id. Every call builds fresh maps, so a caller may change them without touching
   * the table. Position p in the list matches faceNames[p].
   */
  public static ArrayList buildFaceList()
  {
    ArrayList list = new ArrayList();
    for (int i = 0; i < 72; i++)
    {
      HashMap map = new HashMap();
      // Only the image id goes into each map; no name key is added, so a consumer that needs the
      // name looks it up in faceNames by position.
      map.put("image", Integer.valueOf(faceImageIds[i]));
      list.add(map);
    }
    return list;
  }
}
