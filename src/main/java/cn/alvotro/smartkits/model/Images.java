/*
 * Holds one fixed list of 45 image URLs in a public static array that any caller can index. The
 * first 42 entries repeat the same three URLs in order, fourteen times. The last three entries are
 * distinct, so only six different addresses appear.
 */
package cn.alvotro.smartkits.model;

/**
 * No instance is needed. The class only carries the static field, which is built once when the
 * class is first loaded.
 */
public class Images {
	/**
	 * final fixes the array reference, not its contents. Any code can overwrite an element, and
	 * every reader sees the change because there is one shared array. For an index i below 42, the
	 * URL is the one at i % 3: index 41 gives 41 % 3 = 2, the third URL. Indices 42, 43 and 44
	 * each hold their own address. Valid indices run from 0 to 44; any other index throws
	 * ArrayIndexOutOfBoundsException. Duplicates are separate slots holding equal strings, so
	 * replacing one address means editing every slot that holds it.
	 */
	public final static String[] imageThumbUrls = new String[] {
			"https://www.baidu.com/img/bdlogo.png",
			"http://b.hiphotos.baidu.com/image/w%3D400/sign=bf1641ca3987e9504217f26c2038531b/9a504fc2d5628535eccb9c2893ef76c6a7ef638b.jpg",
			"http://a.hiphotos.baidu.com/image/w%3D400/sign=1a04af2fbc096b6381195f503c338733/a044ad345982b2b7c0e051c433adcbef76099bb6.jpg",
			"https://www.baidu.com/img/bdlogo.png",
			"http://b.hiphotos.baidu.com/image/w%3D400/sign=bf1641ca3987e9504217f26c2038531b/9a504fc2d5628535eccb9c2893ef76c6a7ef638b.jpg",
			"http://a.hiphotos.baidu.com/image/w%3D400/sign=1a04af2fbc096b6381195f503c338733/a044ad345982b2b7c0e051c433adcbef76099bb6.jpg",
			"https://www.baidu.com/img/bdlogo.png",
			"http://b.hiphotos.baidu.com/image/w%3D400/sign=bf1641ca3987e9504217f26c2038531b/9a504fc2d5628535eccb9c2893ef76c6a7ef638b.jpg",
			"http://a.hiphotos.baidu.com/image/w%3D400/sign=1a04af2fbc096b6381195f503c338733/a044ad345982b2b7c0e051c433adcbef76099bb6.jpg",
			"https://www.baidu.com/img/bdlogo.png",
			"http://b.hiphotos.baidu.com/image/w%3D400/sign=bf1641ca3987e9504217f26c2038531b/9a504fc2d5628535eccb9c2893ef76c6a7ef638b.jpg",
			"http://a.hiphotos.baidu.com/image/w%3D400/sign=1a04af2fbc096b6381195f503c338733/a044ad345982b2b7c0e051c433adcbef76099bb6.jpg",
			"https://www.baidu.com/img/bdlogo.png",
			"http://b.hiphotos.baidu.com/image/w%3D400/sign=bf1641ca3987e9504217f26c2038531b/9a504fc2d5628535eccb9c2893ef76c6a7ef638b.jpg",
			"http://a.hiphotos.baidu.com/image/w%3D400/sign=1a04af2fbc096b6381195f503c338733/a044ad345982b2b7c0e051c433adcbef76099bb6.jpg",
			"https://www.baidu.com/img/bdlogo.png",
			"http://b.hiphotos.baidu.com/image/w%3D400/sign=bf1641ca3987e9504217f26c2038531b/9a504fc2d5628535eccb9c2893ef76c6a7ef638b.jpg",
			"http://a.hiphotos.baidu.com/image/w%3D400/sign=1a04af2fbc096b6381195f503c338733/a044ad345982b2b7c0e051c433adcbef76099bb6.jpg",
			"https://www.baidu.com/img/bdlogo.png",
			"http://b.hiphotos.baidu.com/image/w%3D400/sign=bf1641ca3987e9504217f26c2038531b/9a504fc2d5628535eccb9c2893ef76c6a7ef638b.jpg",
			"http://a.hiphotos.baidu.com/image/w%3D400/sign=1a04af2fbc096b6381195f503c338733/a044ad345982b2b7c0e051c433adcbef76099bb6.jpg",
			"https://www.baidu.com/img/bdlogo.png",
			"http://b.hiphotos.baidu.com/image/w%3D400/sign=bf1641ca3987e9504217f26c2038531b/9a504fc2d5628535eccb9c2893ef76c6a7ef638b.jpg",
			"http://a.hiphotos.baidu.com/image/w%3D400/sign=1a04af2fbc096b6381195f503c338733/a044ad345982b2b7c0e051c433adcbef76099bb6.jpg",
			"https://www.baidu.com/img/bdlogo.png",
			"http://b.hiphotos.baidu.com/image/w%3D400/sign=bf1641ca3987e9504217f26c2038531b/9a504fc2d5628535eccb9c2893ef76c6a7ef638b.jpg",
			"http://a.hiphotos.baidu.com/image/w%3D400/sign=1a04af2fbc096b6381195f503c338733/a044ad345982b2b7c0e051c433adcbef76099bb6.jpg",
			"https://www.baidu.com/img/bdlogo.png",
			"http://b.hiphotos.baidu.com/image/w%3D400/sign=bf1641ca3987e9504217f26c2038531b/9a504fc2d5628535eccb9c2893ef76c6a7ef638b.jpg",
			"http://a.hiphotos.baidu.com/image/w%3D400/sign=1a04af2fbc096b6381195f503c338733/a044ad345982b2b7c0e051c433adcbef76099bb6.jpg",
			"https://www.baidu.com/img/bdlogo.png",
			"http://b.hiphotos.baidu.com/image/w%3D400/sign=bf1641ca3987e9504217f26c2038531b/9a504fc2d5628535eccb9c2893ef76c6a7ef638b.jpg",
			"http://a.hiphotos.baidu.com/image/w%3D400/sign=1a04af2fbc096b6381195f503c338733/a044ad345982b2b7c0e051c433adcbef76099bb6.jpg",
			"https://www.baidu.com/img/bdlogo.png",
			"http://b.hiphotos.baidu.com/image/w%3D400/sign=bf1641ca3987e9504217f26c2038531b/9a504fc2d5628535eccb9c2893ef76c6a7ef638b.jpg",
			"http://a.hiphotos.baidu.com/image/w%3D400/sign=1a04af2fbc096b6381195f503c338733/a044ad345982b2b7c0e051c433adcbef76099bb6.jpg",
			"https://www.baidu.com/img/bdlogo.png",
			"http://b.hiphotos.baidu.com/image/w%3D400/sign=bf1641ca3987e9504217f26c2038531b/9a504fc2d5628535eccb9c2893ef76c6a7ef638b.jpg",
			"http://a.hiphotos.baidu.com/image/w%3D400/sign=1a04af2fbc096b6381195f503c338733/a044ad345982b2b7c0e051c433adcbef76099bb6.jpg",
			"https://www.baidu.com/img/bdlogo.png",
			"http://b.hiphotos.baidu.com/image/w%3D400/sign=bf1641ca3987e9504217f26c2038531b/9a504fc2d5628535eccb9c2893ef76c6a7ef638b.jpg",
			"http://a.hiphotos.baidu.com/image/w%3D400/sign=1a04af2fbc096b6381195f503c338733/a044ad345982b2b7c0e051c433adcbef76099bb6.jpg",
			"http://f.hiphotos.baidu.com/image/w%3D400/sign=3fb96b67372ac65c67056773cbf2b21d/d4628535e5dde71195d1f4f1a5efce1b9d1661b1.jpg",
			"http://a.hiphotos.baidu.com/image/w%3D400/sign=31b29d65d3a20cf44690ffdf46084b0c/2cf5e0fe9925bc3134501b7a5ddf8db1ca1370c6.jpg",
			"http://h.hiphotos.baidu.com/image/w%3D400/sign=676cba4c249759ee4a5061cb82fa434e/37d3d539b6003af355110221372ac65c1138b6cc.jpg"
	};
}
