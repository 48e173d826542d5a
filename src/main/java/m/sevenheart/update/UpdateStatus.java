package m.sevenheart.update;

public interface UpdateStatus {

		int ERROR = -1;
		int NO = 1;//没有新版本
		int YES = 2;//有新版本
		int TIMEOUT = 3;//超时
		int NOWIFI = 4;//非wifi环境
}
