package cz.zenvovan.jobpool.beans;

/**
 * Taskpool pop3 mapping: the e-mail address of a taskpool user of a customer; mails from it
 * create tasks in the name of that user.
 */
public class TaskpoolPop3Mapping {
	/**
	 * id starts at 0 rather than null, even with the three-argument constructor.
	 */
	private Integer id = 0;
	private Integer customerId;
	private Integer userId;
	private String email;
	/**
	 * user is separate from userId; setting one does not change the other.
	 */
	private User user;

	public TaskpoolPop3Mapping() {
	}

	public TaskpoolPop3Mapping(Integer userId, String email, Integer customerId) {
		this.userId = userId;
		this.email = email;
		this.customerId = customerId;
	}

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getCustomerId() {
		return customerId;
	}
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}
	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	/**
	 * @return the mapped user (filled by the sql map)
	 */
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
}
