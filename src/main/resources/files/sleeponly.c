/* XSession: the last program of the ~/.xsession that Swid writes. It runs in the foreground
 * and only waits, so the X session lasts until it is killed ("killall XSession"). */
#include <unistd.h>

int main(void)
{
	for (;;)
		pause();
	return 0;
}
