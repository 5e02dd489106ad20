/*
 * Holds a game's numeric state and its displayed text in static fields, addressed by integer slot
 * ids 0 to 79. Ids 0 and 1 are ints, 2 to 6 are single bytes, 7 to 78 are story and clue strings
 * whose field suffix equals the id, and 79 is the message for when no clue is found. readSlot
 * overwrites one slot from a byte array, so the built-in defaults stay in effect for any slot
 * never loaded, while getNumber and getText read slots back. Because all state is static, each
 * load replaces a value for the whole program, and readers see whatever the most recent readSlot
 * call wrote.
 */
package unnamed;

/**
 * Every member is static, so the class works as one shared store rather than through instances;
 * the slot ids form a single key space across readSlot, getNumber and getText.
 */
public final class GameStateStore {
	/**
	 * Slot 0 is a four-byte value that readSlot fills with StreamUtil.intAt and getNumber(0)
	 * returns unchanged. It is public, so other code can also write it directly without going
	 * through readSlot.
	 */
	public static int primaryCount = 0;
	/**
	 * Slot 1 is loaded and read the same way as slot 0.
	 */
	public static int secondaryCount = 0;
	/**
	 * Slots 2 to 6 are one-byte flags that start at 0 until loaded. They are stored as signed
	 * bytes, so a loaded value above 127 comes back negative from getNumber.
	 */
	public static byte flagOne = 0;
	public static byte flagTwo = 0;
	public static byte flagThree = 0;
	public static byte flagFour = 0;
	public static byte flagFive = 0;
	/**
	 * Slots 7 to 78 are private text fields, each named by its slot id. The literals are the
	 * defaults used until readSlot replaces them, and only getText exposes them. Slot 7 is a
	 * prompt, and slots 8 to 17 describe characters.
	 */
	private static String storyText7 = "按中心键查看人物信息";
	private static String storyText8 = "柳飞云：本作的主角。是一名推理小说作家，因为职业关系，对周围环境有细致入微的观察。并总是被卷入一些事件中。这次，他被好友董磊邀请来参加其婚礼，意外发现新娘竟是小学同学。";
	private static String storyText9 = "李晓峰：柳飞云的好友，同时担任着柳飞云的经纪人角色。心直口快，但心地善良。能够极快的活跃现场气氛，也能在不经意间发现一些其他人无法发现的重要线索，同时自己浑然不知。";
	private static String storyText10 = "董磊：柳飞云的好友，苏静静之夫，此次游轮婚礼的男主角：新郎。游轮之旅均为他策划实行。与苏静静交往之前，好像与其他女性有亲密关系。";
	private static String storyText11 = "苏静静：柳飞云小学同学，董磊之妻，此次游轮婚礼的女主角：新娘。她的双亲早亡，想过普通的家庭生活。似乎对董磊与她相恋之前的恋情，有一定了解。";
	private static String storyText12 = "朱迪：苏静静密友。被苏静静邀请参加婚礼。她拍摄了一部有关同性恋题材的宣传片。题材从韩菲菲那里窃取，而且做了不实报道，肖扬对此很不满，二人因此有些矛盾。";
	private static String storyText13 = "肖扬：苏静静密友。被苏静静邀请参加婚礼。她对朱迪的那部宣传片颇有微词，甚至发现了里面有不实报道，要去举报，两人间因此有了矛盾。";
	private static String storyText14 = "韩菲菲：苏静静密友。被苏静静邀请参加婚礼。经常会选取一些特例独行的题材，朱迪从其中偷拿的那篇题材，获得了大奖。韩菲菲对此有所不满，但好像没有说什么。";
	private static String storyText15 = "董母：30年前为挽回丈夫找宋兰做试管婴儿手术。";
	private static String storyText16 = "宋兰：医生，13年前潜水事故为救恋人死去。";
	private static String storyText17 = "林荫：潜水员，恋人死去后自杀。";
	/**
	 * From slot 18 onward the defaults are plot summaries, and from slot 56 onward they are short
	 * remarks on single clues and characters.
	 */
	private static String storyText18 = "柳飞云与李晓峰被董磊邀请至游轮参加婚礼。";
	private static String storyText19 = "四位美女打捞了很多贝壳上来。董磊对她们做了一一介绍。柳飞云惊奇的发现，新娘苏静静竟然是自己的小学同学。";
	private static String storyText20 = "新房里传来一声尖叫。赶快过去看看。";
	private static String storyText21 = "鱼缸里的鱼竟然死掉了！";
	private static String storyText22 = "朱迪和肖扬好像进行了争吵";
	private static String storyText23 = "厨房的蛋糕被人给破坏了。过去看看到底是什么情况";
	private static String storyText24 = "事情有些蹊跷，需要调查看看。";
	private static String storyText25 = "希望蛋糕能赶快做完。肖扬不见了，不知道去了哪里";
	private static String storyText26 = "朱迪获奖的同性恋题材专题片，是韩菲菲提供的。肖扬还是没有来，大家决定去找她。";
	private static String storyText27 = "发现肖扬死亡。朱迪因为受到打击，心脏病发作";
	private static String storyText28 = "朱迪经过抢救，并无大碍。需要勘察现场。";
	private static String storyText29 = "肖扬是被海螺刺死的。";
	private static String storyText30 = "船离靠岸还需要一段时间。韩菲菲表示能识别出刺死肖扬的剧毒海螺，其他人则表示不了解。";
	private static String storyText31 = "所有线索都指向朱迪，她的嫌疑很大。";
	private static String storyText32 = "肖扬的电脑中有一段奇怪的聊天记录，好像与朱迪的专题片有关系。";
	private static String storyText33 = "从韩菲菲那里得知，肖扬和朱迪都在和一个人联系，肖扬好像要对专题片虚假报道进行举报，而朱迪则想阻止。";
	private static String storyText34 = "韩菲菲肯定的说黑影就是朱迪。苏静静也表示很久没看到朱迪了。";
	private static String storyText35 = "朱迪对于指控全部否认，大家都在怀疑她。朱迪的心脏病又发作了。韩菲菲将药瓶交给了苏静静。";
	private static String storyText36 = "深夜，李晓峰发现韩菲菲在外面好像要去哪里。决定跟踪她。";
	private static String storyText37 = "董磊和韩菲菲的关系好像不太正常。李晓峰从韩菲菲处得知，苏静静的双亲早亡，并被威胁不得将刚才的事情告诉其他人。";
	private static String storyText38 = "柳飞云感觉脑袋有些疼，同时，朱迪的房间传来了一声闷响。";
	private static String storyText39 = "朱迪倒在地上，柳飞云过去查看情况，却好像看到了女鬼。";
	private static String storyText40 = "朱迪心脏病发，却找不到药。柳飞云发现窗外有个黑影，于是追了出去。";
	private static String storyText41 = "柳飞云在追黑影的过程中，被人从背后推了下去。被董磊和李晓峰救上来后，回去发现朱迪已经死亡。";
	private static String storyText42 = "治疗抑郁症的药物可致心脏病发。苏静静的母亲因为抑郁症自杀了，她没有小姨。苏静静说谎了。";
	private static String storyText43 = "苏静静表明鸡心螺是她放进肖扬裙子的，并且还拿走了朱迪的药。坦白了想杀死她们二人的想法。";
	private static String storyText44 = "柳飞云心中总觉得还有一些疑点没有解开。";
	private static String storyText45 = "鸡心螺从肖扬裙子掉出来后，苏静静并未再将它放进去；她也并未在通风口中下药；也没有将柳飞云推落甲板上。";
	private static String storyText46 = "空调室中有药物粉末，并且有一个男性的脚印。";
	private static String storyText47 = "船快沉了，赶快逃命。";
	private static String storyText48 = "柳飞云在储物室与李晓峰耳语了些什么。";
	private static String storyText49 = "柳飞云跑去告诉董磊，苏静静逃跑了。";
	private static String storyText50 = "一切元凶竟是董磊。";
	private static String storyText51 = "董磊是试管婴儿，而当年的医生就是苏静静的母亲。朱迪与肖扬争执的专题片，所讲述的正是苏静静的母亲与“小姨”。";
	/**
	 * The default text is the same as slot 38's, but the two are separate slots. Loading one
	 * leaves the other unchanged, and getText keeps them apart by id.
	 */
	private static String storyText52 = "柳飞云感觉脑袋有些疼，同时，朱迪的房间传来了一声闷响。";
	private static String storyText53 = "朱迪倒在地上，柳飞云过去查看情况，却好像看到了女鬼；同时发现朱迪已经死亡。";
	private static String storyText54 = "治疗抑郁症的药物可致心脏病发。苏静静的母亲因为抑郁症自杀了。";
	/**
	 * The default text matches slot 43's, and the two slots are still independent in the same way
	 * as 38 and 52.
	 */
	private static String storyText55 = "苏静静表明鸡心螺是她放进肖扬裙子的，并且还拿走了朱迪的药。坦白了想杀死她们二人的想法。";
	private static String storyText56 = "登上短途豪华客轮。";
	private static String storyText57 = "这把尖刀上沾有奶油。";
	private static String storyText58 = "白奶油怎么被扔进垃圾桶？";
	private static String storyText59 = "案台看起来比较高……";
	private static String storyText60 = "发现肖扬大腿上有刺伤的痕迹。";
	private static String storyText61 = "不远处发现一枚长刺的海螺。";
	private static String storyText62 = "这里有个空酒瓶！";
	private static String storyText63 = "这件裙子太厚了，口袋也难找。";
	private static String storyText64 = "这里有些针线，做什么用的……";
	private static String storyText65 = "贝壳竟然放在花瓶里！";
	private static String storyText66 = "垃圾桶里有几朵鲜花。";
	private static String storyText67 = "朱迪突然对鸡心螺表现出很了解的样子，但之前表示根本不知道那是什么。被指出后，她表示刚上网查过相关资料。";
	private static String storyText68 = "好像手机没有信号。";
	private static String storyText69 = "朱迪经常匿名上韩菲菲的微博。";
	private static String storyText70 = "朱迪和肖扬貌似有些不愉快。不过苏静静后来去找手套了，并不清楚之后的事。";
	private static String storyText71 = "朱迪是因为心脏病突发死掉的。";
	private static String storyText72 = "浴室空间狭小憋闷。";
	private static String storyText73 = "她一直在更新微博。";
	private static String storyText74 = "她的药找不到了。";
	private static String storyText75 = "那窗外的人影是谁？";
	private static String storyText76 = "难道朱迪还知道其他事情？";
	private static String storyText77 = "柳飞云当时好像产生了幻觉。";
	private static String storyText78 = "女人的嫉妒心也是可怕的。";

	/**
	 * Slot 79 holds the text for when nothing is found. Unlike slots 7 to 78 it is public, so
	 * callers may read or replace it directly as well as through getText(79) and readSlot.
	 */
	public static String noClueText = "没有发现线索";

	// Loads the value of slot id from data at offset and returns the size value for that slot.
	public static int readSlot(int id, byte[] data, int offset) {
		// Size stays 0 when id matches no case, meaning below 0 or above 79. In that case no field
		// changes and the caller gets 0 back.
		int size = 0;
		// A new slot needs a field, a case here and a matching case in getNumber or getText, all
		// with the same id. An id handled here but missing from the getter would load but never be
		// readable.
		switch (id) {
		// Ids 0 and 1 read a four-byte int at offset and report 4, the number of bytes the int
		// occupies.
		case 0:
			primaryCount = StreamUtil.intAt(data, offset);
			size = 4;
			break;
		case 1:
			secondaryCount = StreamUtil.intAt(data, offset);
			size = 4;
			break;
		case 2:
			// The unsigned byte (0 to 255) is narrowed to a signed byte. For example, 200 is
			// stored as -56, and getNumber(2) then returns -56, not 200. Ids 3 to 6 behave the
			// same way, and each flag reports size 1.
			flagOne = (byte) StreamUtil.unsignedByteAt(data, offset);
			size = 1;
			break;
		case 3:
			flagTwo = (byte) StreamUtil.unsignedByteAt(data, offset);
			size = 1;
			break;
		case 4:
			flagThree = (byte) StreamUtil.unsignedByteAt(data, offset);
			size = 1;
			break;
		case 5:
			flagFour = (byte) StreamUtil.unsignedByteAt(data, offset);
			size = 1;
			break;
		case 6:
			flagFive = (byte) StreamUtil.unsignedByteAt(data, offset);
			size = 1;
			break;
		// Each text id reads a string starting at offset. As its size it reports the 16-bit value
		// that shortAt reads at that same offset, not a fixed count. Ids 8 to 79 repeat this
		// pattern.
		case 7:
			storyText7 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 8:
			storyText8 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 9:
			storyText9 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 10:
			storyText10 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 11:
			storyText11 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 12:
			storyText12 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 13:
			storyText13 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 14:
			storyText14 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 15:
			storyText15 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 16:
			storyText16 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 17:
			storyText17 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 18:
			storyText18 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 19:
			storyText19 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 20:
			storyText20 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 21:
			storyText21 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 22:
			storyText22 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 23:
			storyText23 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 24:
			storyText24 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 25:
			storyText25 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 26:
			storyText26 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 27:
			storyText27 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 28:
			storyText28 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 29:
			storyText29 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 30:
			storyText30 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 31:
			storyText31 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 32:
			storyText32 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 33:
			storyText33 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 34:
			storyText34 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 35:
			storyText35 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 36:
			storyText36 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 37:
			storyText37 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 38:
			storyText38 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 39:
			storyText39 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 40:
			storyText40 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 41:
			storyText41 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 42:
			storyText42 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 43:
			storyText43 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 44:
			storyText44 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 45:
			storyText45 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 46:
			storyText46 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 47:
			storyText47 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 48:
			storyText48 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 49:
			storyText49 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 50:
			storyText50 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 51:
			storyText51 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 52:
			storyText52 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 53:
			storyText53 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 54:
			storyText54 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 55:
			storyText55 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 56:
			storyText56 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 57:
			storyText57 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 58:
			storyText58 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 59:
			storyText59 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 60:
			storyText60 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 61:
			storyText61 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 62:
			storyText62 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 63:
			storyText63 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 64:
			storyText64 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 65:
			storyText65 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 66:
			storyText66 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 67:
			storyText67 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 68:
			storyText68 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 69:
			storyText69 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 70:
			storyText70 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 71:
			storyText71 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 72:
			storyText72 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 73:
			storyText73 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 74:
			storyText74 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 75:
			storyText75 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 76:
			storyText76 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 77:
			storyText77 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		case 78:
			storyText78 = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		// Id 79 is the last slot. It fills noClueText, the only text slot without a numeric
		// suffix.
		case 79:
			noClueText = StreamUtil.readUtfAt(data, offset);
			size = StreamUtil.shortAt(data, offset);
			break;
		}
		// For an unknown id the result is 0, so a caller that moves its read position forward by
		// this result stays at the same offset.
		return size;
	}

	/**
	 * Returns the current value of numeric slots 0 to 6, widened to int. Every other id, including
	 * the text ids 7 to 79, yields 0, which cannot be told apart from a slot that really holds 0.
	 */
	public static int getNumber(int id) {
		switch (id) {
		case 0:
			return primaryCount;
		case 1:
			return secondaryCount;
		// Byte flags widen with sign extension, so a stored -56 comes back as -56.
		case 2:
			return flagOne;
		case 3:
			return flagTwo;
		case 4:
			return flagThree;
		case 5:
			return flagFour;
		case 6:
			return flagFive;
		}
		// This line is reached only for ids outside 0 to 6, because each matching case returns
		// directly.
		return 0;
	}

	/**
	 * Returns the current text for slots 7 to 79: the in-source default until readSlot has
	 * replaced it, and the loaded string after that.
	 */
	public static String getText(int id) {
		switch (id) {
		// Text ids begin at 7 because 0 to 6 are numeric, so the two getters split the id range
		// with no overlap.
		case 7:
			return storyText7;
		case 8:
			return storyText8;
		case 9:
			return storyText9;
		case 10:
			return storyText10;
		case 11:
			return storyText11;
		case 12:
			return storyText12;
		case 13:
			return storyText13;
		case 14:
			return storyText14;
		case 15:
			return storyText15;
		case 16:
			return storyText16;
		case 17:
			return storyText17;
		case 18:
			return storyText18;
		case 19:
			return storyText19;
		case 20:
			return storyText20;
		case 21:
			return storyText21;
		case 22:
			return storyText22;
		case 23:
			return storyText23;
		case 24:
			return storyText24;
		case 25:
			return storyText25;
		case 26:
			return storyText26;
		case 27:
			return storyText27;
		case 28:
			return storyText28;
		case 29:
			return storyText29;
		case 30:
			return storyText30;
		case 31:
			return storyText31;
		case 32:
			return storyText32;
		case 33:
			return storyText33;
		case 34:
			return storyText34;
		case 35:
			return storyText35;
		case 36:
			return storyText36;
		case 37:
			return storyText37;
		case 38:
			return storyText38;
		case 39:
			return storyText39;
		case 40:
			return storyText40;
		case 41:
			return storyText41;
		case 42:
			return storyText42;
		case 43:
			return storyText43;
		case 44:
			return storyText44;
		case 45:
			return storyText45;
		case 46:
			return storyText46;
		case 47:
			return storyText47;
		case 48:
			return storyText48;
		case 49:
			return storyText49;
		case 50:
			return storyText50;
		case 51:
			return storyText51;
		case 52:
			return storyText52;
		case 53:
			return storyText53;
		case 54:
			return storyText54;
		case 55:
			return storyText55;
		case 56:
			return storyText56;
		case 57:
			return storyText57;
		case 58:
			return storyText58;
		case 59:
			return storyText59;
		case 60:
			return storyText60;
		case 61:
			return storyText61;
		case 62:
			return storyText62;
		case 63:
			return storyText63;
		case 64:
			return storyText64;
		case 65:
			return storyText65;
		case 66:
			return storyText66;
		case 67:
			return storyText67;
		case 68:
			return storyText68;
		case 69:
			return storyText69;
		case 70:
			return storyText70;
		case 71:
			return storyText71;
		case 72:
			return storyText72;
		case 73:
			return storyText73;
		case 74:
			return storyText74;
		case 75:
			return storyText75;
		case 76:
			return storyText76;
		case 77:
			return storyText77;
		case 78:
			return storyText78;
		// Slot 79 uses the same lookup as the story texts, so getText(79) and a direct read of
		// noClueText give the same string.
		case 79:
			return noClueText;
		}
		// Ids outside 7 to 79, including the numeric ids 0 to 6, get an empty string here rather
		// than null.
		return "";
	}
}
