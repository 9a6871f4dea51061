/*
 * Receives the login outcome; LoginMng passes OK as the success result.
 */
package managers;

public interface LoginMngCallback {

	public static final int OK = 1;
	
	public void loginFailed();

	public void loginSucceded(int result);
}
